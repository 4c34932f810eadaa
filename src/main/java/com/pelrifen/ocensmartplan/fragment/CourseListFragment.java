/*
 * Shows the lessons of the current training as a list, plays the lesson tapped in the activity's
 * video player, and mirrors playback progress into the list rows. onCreateView takes the current
 * course, media system and player from VideoCourseMainActivity, requests the lesson list and
 * builds the adapter. The handler then appends the reply's lessons to courseData and calls setData
 * to redraw and re-select. The fields courseItem and selected are shared by the click listener,
 * the row binder and ProgressListener, so all three act on the lesson chosen most recently.
 */
package com.pelrifen.ocensmartplan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.activity.VideoCourseMainActivity;
import com.pelrifen.ocensmartplan.model.CourseItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

/*课程列表碎片类*/
public class CourseListFragment extends Fragment{
    private PromptDialog dialog;
    private CourseItem courseItem;
    private RecyclerView listView;
    private CommonAdapter adapter;
    private JZMediaSystem mediaSystem;
    private JzvdStd videoPlayer;
    private List<CourseItem>courseData=new ArrayList<>();
    /**
     * Row index drawn in red; -1 means no row matches the current course.
     */
    private int selected=-1;
    private TextView totallesson;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root= inflater.inflate(R.layout.fragment_course_list, container,false);
        dialog=new PromptDialog(getActivity());
        courseItem=((VideoCourseMainActivity) getActivity()).courseItem;
        mediaSystem=((VideoCourseMainActivity) getActivity()).mediaSystem;
        videoPlayer=((VideoCourseMainActivity) getActivity()).video;
        getCourseData();//获取课程数据--显示
        initView(root);
        // setData reads adapter, so it has to run after initView.
        setData();
        return root;
    }
    /*获取课程数据函数*/
    private void getCourseData(){
        String url= UrlTools.COURSEINFO+courseItem.getTrainning_Id();
        OKHttpService.getdata(getActivity(),handler,dialog,url);
    }
    /*数据显示函数*/
    private void setData(){
        adapter.setItems(courseData);
        adapter.notifyDataSetChanged();
        // Keeps the last index whose Course_Id matches, and swaps in the list's own instance so
        // later Study_Time updates land on the object the row is bound to.
        for(int i=0;i<courseData.size();i++){
            CourseItem item=courseData.get(i);
            if(item.getCourse_Id().equals(courseItem.getCourse_Id())) {
                selected = i;
                courseItem=item;//选中当前课程,并把列表中的课程项作为当前播放课程
            }
        }
        videoPlayer.bottomProgressBar.setIndeterminate(false);
        // Attaching a new ProgressListener replaces the previous one, since a SeekBar holds a
        // single change listener.
        videoPlayer.progressBar.setOnSeekBarChangeListener(new ProgressListener());//设置拖动事件监听器
    }
    /*视图显示函数*/
    private void initView(View view){
        listView=view.findViewById(R.id.recyclerview);
        (adapter=new CommonAdapter<CourseItem>(getActivity(), CourseItem.class, R.layout.item_video) {
            @Override
            protected void convert(ViewHolder helper, CourseItem item, final int position) {
                final TextView title=helper.itemView.findViewById(R.id.title);
                final TextView timedate=helper.itemView.findViewById(R.id.time);
                //设置当前播放时长
                int time=item.getStudy_Time();
                String freshtime= TKSApplication.Second2HMSStr(time);
                // Zero study time shows only the video length; otherwise the row reads
                // studied/total.
                if(time==0){
                    helper.setText(R.id.time,TKSApplication.Second2HMSStr(item.getVideo_Time()));
                }else{
                    helper.setText(R.id.time,freshtime+"/"+TKSApplication.Second2HMSStr(item.getVideo_Time()));
                }
                helper.setText(R.id.title,item.getCourse_Name());
                //如果课程播放完毕--显示完毕标签
                String hasfinish=item.getHas_Finished();
                // Testing the literal "1" first sends a null Has_Finished to the not-finished
                // branch; INVISIBLE keeps the badge's space so rows stay aligned.
                if("1".equals(hasfinish)){
                    helper.getView(R.id.img).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.img).setVisibility(View.INVISIBLE);
                }
                //选中视频设置高亮
                if(selected==position){
                    title.setTextColor(Color.RED);
                    timedate.setTextColor(Color.RED);
                }else{
                    title.setTextColor(Color.BLACK);
                    timedate.setTextColor(getActivity().getResources().getColor(R.color.timedate));
                }
            }
        }).setOnItemClickListener(new OnItemClickListener<CourseItem>() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, CourseItem data, final int position) {
                videoPlayer.setUp(data.getFile_Path(),"");
                mediaSystem.prepare();
                // The previous lesson is saved before courseItem is reassigned; swapping these
                // steps would save the newly tapped lesson instead.
                CourseItem lastItem=courseItem;
                saveProgress(lastItem);//保存之前的进度(修改前已经更新完成)
                selected=position;
                int time=data.getStudy_Time();
                courseItem=data;
                videoPlayer.bottomProgressBar.setIndeterminate(false);
                // When canPlayVideo refuses, the player is set up but not started and the seek
                // listener is not re-attached.
                if(TKSApplication.canPlayVideo(getActivity())){
                    videoPlayer.startVideo();
                    videoPlayer.progressBar.setOnSeekBarChangeListener(new ProgressListener());
                }
                // Study time is scaled by 1000 for the seek offset, e.g. 90 becomes 90000; it is
                // assigned after startVideo.
                videoPlayer.seekToInAdvance = time * 1000;
            }
            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, CourseItem data, int position) {
                return false;
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getActivity())) ;
        listView.setAdapter(adapter);
    }
    /*保存上次播放进度*/
    public void saveProgress(CourseItem item){
        ((VideoCourseMainActivity)getActivity()).saveProgress(item,false);
    }
    /*处理网络数据返回结果*/
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://获取课程内容
                    Bundle datas=msg.getData();
                    String result=datas.getString("result");//数据获取成功
                    JSONArray coursearr= JSON.parseArray(result);
                    // Items are appended without clearing, so a second successful reply adds its
                    // lessons after the first.
                    for (int i = 0; i < coursearr.size(); i++) {
                        JSONObject data = coursearr.getJSONObject(i);
                        CourseItem memberData1 = JSON.parseObject(data.toJSONString(),CourseItem.class);
                        courseData.add(memberData1);
                    }
                    setData();
                    break;
                case -1:
                    Bundle datas2=msg.getData();
                    String error=datas2.getString("error");//数据获取失败
                    dialog.showInfo(error);
                    break;
                case 999://网络超时
                    dialog.showInfo(listView.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };
    /*视频播放时进度条拖动监听器*/
    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Once study time equals the video length, the lesson counts as complete and is left
            // untouched.
            if(courseItem.getStudy_Time()==courseItem.getVideo_Time()){
                return;
            }
            if(progress>0){
                // Progress is taken as a percentage of Video_Time in integer arithmetic, e.g. 600
                // at 25 gives 150; progress 0 leaves the stored time alone.
                int studytime=courseItem.getVideo_Time()*progress/100;
                courseItem.setStudy_Time(studytime);
            }
            // Redraws every row on each tick, since the adapter is not told which position
            // changed.
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
