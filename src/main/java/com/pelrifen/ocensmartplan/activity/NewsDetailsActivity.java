/*
 * Shows one news item passed in the intent: its title, date, content and, when it has an image
 * path, its picture.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.NewsItem;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;

/**
 * 新闻详情
 */
public class NewsDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        StatusBarStyle.statusBarLightMode(this);
        // The caller must put a NewsItem under "newsItem", because the lines below read it without
        // a check.
        NewsItem newsItem = (NewsItem) getIntent().getSerializableExtra("newsItem");
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.newsdetails));
        findViewById(R.id.backbt).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.news_title)).setText(newsItem.getTitle());
        ((TextView) findViewById(R.id.news_date)).setText(newsItem.getCreate_Date());
        ((TextView) findViewById(R.id.news_content)).setText(newsItem.getContent());
        ImageView image = findViewById(R.id.news_image);
        // A null or empty path hides the image with GONE, so it takes no room in the layout.
        // Otherwise Glide loads the picture in the background.
        if (newsItem.getImg_Path() != null && !newsItem.getImg_Path().equals("")) {
            Glide.with(this).load(newsItem.getImg_Path()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
