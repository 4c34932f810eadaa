/*
 * Shows the courses of one training passed in through the "train" intent extra, fetching them from
 * the server and listing each with its state, title, duration and a video thumbnail. onCreate
 * reads the extra, builds the views and adapter, and then starts the request. OKHttpService
 * delivers the reply to a Handler whose message codes are 0 for success, -1 for a server error and
 * 999 for a network failure. One button opens the training details; the other requests a
 * certificate through a second handler that uses the same codes. Tapping a course opens
 * VideoCourseMainActivity with that course.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.model.CourseItem;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class CourseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backBt;
    private TrainItem trainItem;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by each successful response rather than appended to.
     */
    private List<CourseItem> listData = new ArrayList<>();
    private CommonAdapter adapter;
    private PromptDialog dialog;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        dialog = new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);

        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        // Must be set before initView and setData, which both dereference it; without the "train"
        // extra they would throw.
        trainItem = (TrainItem) getIntent().getSerializableExtra("train");
        initView();
        setData();

    }

    private   void setData(){
        // Requests page 1 with Rows=1000 for this training's id; the reply goes to handler.
        String nexturl= UrlTools.COURSELIST+"?Rows=1000&&Page=1&&trainningId="+trainItem.getTrainning_Id();
        OKHttpService.getdata(this,handler,dialog,nexturl);
    }
    private  void  initView()
    {
        TextView title=findViewById(R.id.trainname);
        TextView lessons=findViewById(R.id.lessons);
        TextView bt1=findViewById(R.id.bt1);
        TextView bt2=findViewById(R.id.bt2);
        bt1.setText(getResources().getString(R.string.pxjj));
         bt2.setText(getResources().getString(R.string.sqby));
         bt1.setOnClickListener(this::onClick);
         bt2.setOnClickListener(this::onClick);
        title.setText(trainItem.getName());
        // Joins the course count and its label, five spaces, then the user count and its label.
        lessons.setText(trainItem.getCourse_Count()+getResources().getString(R.string.lessons)+"     "+trainItem.getUser_Count()+getResources().getString(R.string.person));
        backBt = findViewById(R.id.backbt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new CommonAdapter<CourseItem>(CourseActivity.this,
                CourseItem.class, R.layout.item_course) {
            @Override
            protected void convert(ViewHolder holder, CourseItem data, int position) {
                // Only "1" shows the finished text; any other value, including null, shows the
                // other state string.
                holder.setText(R.id.state, "1".equals(data.getHas_Finished()) ? getString(R.string.finish) : getString(R.string.state1));
                holder.setText(R.id.title, data.getCourse_Name());
                // Video_Time is treated as seconds, so 95 becomes "01:35".
                holder.setText(R.id.subtitle, TKSApplication.Second2HMSStr(data.getVideo_Time()));
                ImageView imageView = holder.itemView.findViewById(R.id.img);
                // 6000000 microseconds, so the thumbnail is the frame nearest the 6-second mark.
                TKSApplication.loadVideoScreenshot(data.getFile_Path(), imageView, 6000000);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener<CourseItem>() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, CourseItem item, int position) {
                Intent intent = new Intent(CourseActivity.this, VideoCourseMainActivity.class);
                // putExtra accepts the item only because CourseItem is Serializable or Parcelable;
                // the player reads it under the "Course" key.
                intent.putExtra("Course", item);
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, CourseItem item, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
         switch (view.getId()) {
            case R.id.bt1:
                Intent intent = new Intent(CourseActivity.this, TrainInfoActivity.class);
                intent.putExtra("trainInfo", trainItem);
                startActivity(intent);
                break;
            case R.id.bt2:
                // The training id is appended directly to the URL, and the reply goes to
                // cerhandler rather than the list handler.
                String nexturl= UrlTools.APPLYCERTIFICATE+trainItem.getTrainning_Id();
                OKHttpService.getdata(this,cerhandler,dialog,nexturl);

                break;
        }

    }

    /**
     * Created in a field initializer, so it exists before onCreate calls setData, and it is bound
     * to the main thread's looper because the activity is constructed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String results = msg.getData().getString("result");
                    // Parses the JSON array into CourseItem objects. The adapter already exists
                    // because initView runs before setData starts the request.
                    listData = JSON.parseArray(results, CourseItem.class);
                    adapter.setItems(listData);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    String error = msg.getData().getString("error");
                    // The server's error text is shown as-is.
                    dialog.showInfo(error);
                    break;
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    break;
            }

        }
    };
    /**
     * Uses the same codes as handler, but success shows the returned "msg" text instead of filling
     * the list.
     */
    private Handler cerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String reminfo = msg.getData().getString("msg");
                    dialog.showSuccess(reminfo);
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
}
