/*
 * Shows a searchable list of news items fetched over HTTP. onCreateView sends the first request
 * with an empty keyword and then builds the RecyclerView, whose adapter draws each NewsItem and
 * opens NewsDetailsActivity on tap. A search action on the keyboard stores the typed text in
 * searchText and sends the request again through initData. Replies arrive as messages to handler:
 * code 0 replaces the whole list, -1 shows the error text from the reply, and 999 shows a network
 * error.
 */
package com.pelrifen.ocensmartplan.fragment.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.activity.NewsDetailsActivity;
import com.pelrifen.ocensmartplan.model.NewsItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class NewsFragment extends Fragment {

    private View view;
    private RecyclerView newlist;
    private CommonAdapter adapter;
    private LinearLayout emptyview;
    private EditText search;
    private PromptDialog dialog;
    /**
     * Starts empty, so the first load sends no keyword filter, and only the search action changes
     * it.
     */
    private String searchText = "";
    /**
     * Replaced as a whole by each successful reply, never appended to.
     */
    private List<NewsItem> newsArrayList = new ArrayList<NewsItem>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);
        // One dialog is shared by the request call and the handler for loading and info messages.
        dialog = new PromptDialog(getActivity());
        PromptDialog.DefaultBuilder defaultBuilder = dialog.getDefaultBuilder();
        defaultBuilder.loadingDuration(2000);//设置loading显示时间
        initData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView topimg = view.findViewById(R.id.topimg);
        String lan = new SPUtil(getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
        // Any stored language other than "Cn" or "En" leaves the header image the layout sets.
        if ("Cn".equals(lan)) {
            topimg.setImageResource(R.mipmap.home_title);
        } else if ("En".equals(lan)) {
            topimg.setImageResource(R.mipmap.home_title_en);
        }
        search = view.findViewById(R.id.search);
        newlist = view.findViewById(R.id.newlist);
        newlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyview = view.findViewById(R.id.emptyview);
        adapter = new CommonAdapter<NewsItem>(getActivity(), NewsItem.class, R.layout.new_item_news) {
            @Override
            protected void convert(ViewHolder holder, NewsItem data, int position) {
                ImageView image = holder.itemView.findViewById(R.id.news_image);
                holder.setText(R.id.news_title, data.getTitle());
                holder.setText(R.id.news_date, data.getCreate_Date());
                // Rows are recycled, so the image must be hidden again when an item has no
                // Img_Path, or a picture from an earlier row would stay visible.
                if (data.getImg_Path() != null && !data.getImg_Path().equals("")) {
                    image.setVisibility(View.VISIBLE);
                    Glide.with(NewsFragment.this.getActivity()).load(data.getImg_Path()).into(image);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        }.setOnItemClickListener(new OnItemClickListener<NewsItem>() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, NewsItem data, int position) {
                Intent intent = new Intent(NewsFragment.this.getActivity(), NewsDetailsActivity.class);
                // putExtra only accepts the item as Serializable or Parcelable, so NewsItem must
                // stay one of these for the detail screen to receive it.
                intent.putExtra("newsItem", data);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, NewsItem data, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        newlist.setAdapter(adapter);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key triggers a reload, and other editor actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // The text is read when the search is submitted, not on each keystroke.
                    searchText = search.getText().toString();
                    initData();
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    private void initData() {
        String url = UrlTools.NEWSLIST;
        // Uri.encode escapes the keyword, so "sea port" is sent as "sea%20port". Rows and Page are
        // fixed, so every search asks for page 1 with Rows set to 1000 rather than paging.
        url = url + "?Rows=" + 1000 + "&Page=" + 1 + "&&keywords=" + Uri.encode(searchText);
        OKHttpService.getdata(getActivity(), handler, dialog, url);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Reply codes: 0 carries a JSON array under "result", -1 an error text under "error",
            // and 999 a network failure.
            switch (message.what) {
                case 0:
                    Bundle data = message.getData();
                    String res = data.getString("result");
                    JSONArray parseArray = JSON.parseArray(res);
                    // The array is turned back into text and parsed again so fastjson maps each
                    // element onto a NewsItem.
                    newsArrayList = JSON.parseArray(parseArray.toJSONString(), NewsItem.class);
                    // setItems swaps in the new list and notifyDataSetChanged redraws every row,
                    // so the results of the previous search are dropped.
                    adapter.setItems(newsArrayList);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    Bundle bundle = message.getData();
                    String error = bundle.getString("error");
                    dialog.showInfo(error);
                    break;
                case 999:
                    dialog.showInfo(view.getResources().getString(R.string.neterror));
                    break;
            }

        }
    };
}
