/*
 * Shows a training's name, introduction, requirement and picture from the TrainItem passed in the
 * intent. As CourseTest shows, the course screen's first button opens it.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;

/**
 * 培训简介
 */
public class TrainInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_info);
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        StatusBarStyle.statusBarLightMode(this);
        // The "trainInfo" extra is required, because every field below reads it without a null
        // check. Glide loads the picture link exactly as the item gives it.
        TrainItem trainItem = (TrainItem) getIntent().getSerializableExtra("trainInfo");
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.pxjj));
        findViewById(R.id.backbt).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.trainname)).setText(trainItem.getName());
        ((TextView) findViewById(R.id.introduce)).setText(trainItem.getIntroduction());
        ((TextView) findViewById(R.id.demand)).setText(trainItem.getDemand());
        Glide.with(this).load(trainItem.getLink_Pic()).into((ImageView) findViewById(R.id.img));
    }
}
