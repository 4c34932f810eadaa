/*
 * Shows a searchable country list and returns the picked entry to its caller. The search text is
 * URL-encoded and appended to UrlTools.NATIONLIST, and every text change sends a new GET. On a
 * what of 0 the handler parses the reply as a JSON array of NationItem and replaces the adapter's
 * items. Tapping a row puts that item, serialized as JSON, under the nation extra, sets the result
 * code held in RESULT_OK and finishes.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.NationItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class NationListActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private TextView title;
    private ImageView backbt;
    private EditText searchText;
    private RecyclerView nationlist;
    private PromptDialog dialog;
    private CommonAdapter adapter;
    /**
     * This field holds 1000 and hides Activity.RESULT_OK inside this class, so setResult sends
     * 1000. RegisterActivity's onActivityResult checks only the request code and data.
     */
    private int RESULT_OK=1000;
    /**
     * Empty at start, so the first request appends no search text.
     */
    private String keywords="";
    private List<NationItem> nationItemList=new ArrayList<>();

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String result = msg.getData().getString("result");
                    // The reply is parsed to a JSONArray and re-serialised so fastjson can bind
                    // each element to NationItem. The new list replaces the old reference; nothing
                    // is appended.
                    JSONArray object=JSON.parseArray(result);
                    nationItemList=JSON.parseArray(object.toJSONString(),NationItem.class);
                    adapter.setItems(nationItemList);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    String error = msg.getData().getString("error");
                    dialog.showInfo(error);
                    break;
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog=new PromptDialog(NationListActivity.this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        //这里对状态栏和虚拟按键设置颜色，0代表透明
        StatusNavUtils.setStatusNavBarColor(NationListActivity.this,0,0);
        setContentView(R.layout.activity_nation_list);
        initView();

        getData(keywords);
    }

    private void initView(){
        title=findViewById(R.id.title);
        backbt=findViewById(R.id.backbt);
        searchText=findViewById(R.id.search);
        searchText.addTextChangedListener(this);
        nationlist=findViewById(R.id.nationlist);

        title.setText(R.string.nation);
        // The back button is hidden, so leaving goes through system Back, which finishes without a
        // result and delivers null data to the caller.
        backbt.setVisibility(View.GONE);

        adapter=new CommonAdapter<NationItem>(this, NationItem.class,R.layout.nation_item) {
            @Override
            protected void convert(ViewHolder holder, NationItem o, int position) {
                // Each row joins name and code with a space, so a name Foo and code 12 display as
                // Foo 12.
                holder.setText(R.id.nationtext,o.getCountry_Name()+" "+o.getCountry_Code());
            }

        };

        adapter.setOnItemClickListener(new OnItemClickListener<NationItem>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, NationItem o, int position) {
                Intent intent=new Intent();
                // The whole item is serialized, so the caller can rebuild a NationItem including
                // its Country_Id.
                intent.putExtra("nation", JSON.toJSONString(o));
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, NationItem o, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        nationlist.setLayoutManager(new LinearLayoutManager(this));
        nationlist.setAdapter(adapter);
    }

    private void getData(String keywords){
        // Uri.encode escapes spaces and reserved characters, so typing a b sends a%20b.
        String  url=UrlTools.NATIONLIST+Uri.encode(keywords);
        // A null dialog is passed here, unlike the other screens.
        OKHttpService.getdata(NationListActivity.this,handler,null,url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbt:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every edit, deletions included, so typing three characters issues three
        // requests. The list shows whichever reply the handler processes last.
        getData(s.toString());
    }
}
