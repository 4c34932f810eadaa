/*
 * Shows the training's introduction: its name, the course summary, the completion requirement, and
 * the counts and times of required and elective courses. onCreateView takes the current course
 * from VideoCourseMainActivity, binds every text view in initView, then requests TRAININFO for the
 * training and course. The handler parses the counts, a TrainItem and the course's Study_Time,
 * writes that time into the shared course object, then calls setData.
 */
package com.pelrifen.ocensmartplan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.activity.VideoCourseMainActivity;
import com.pelrifen.ocensmartplan.model.CourseItem;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import me.leefeng.promptlibrary.PromptDialog;

/*导言碎片*/
public class IntroductionFragment extends Fragment {
    private PromptDialog dialog;
    private CourseItem courseItem;
    /**
     * Set only by a successful reply; setData reads it, so setData is called only from the
     * handler.
     */
    private TrainItem trainInfo;//培训信息
    private TextView title,title1,title2,title3,subtitle,introduce;//标题;信息栏标题;介绍栏标题;结业条件栏标题;副标题;介绍
    private TextView mustcount,musttime,optioncount,optiontime,finishrequir;
    /**
     * Shown as plain numbers via String.valueOf, with no formatting or units.
     */
    private int bxCourseCount,bxCourseTime,xxCourseCount,xxCourseTime;//必修课程数量;必修课程时间;选修课程数量;选修课程时间;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_introduction, container,false);
        courseItem=((VideoCourseMainActivity) getActivity()).courseItem;
        dialog=new PromptDialog(getActivity());
        // Views are bound before the request so that setData and the timeout case find them
        // assigned.
        initView(root);
        getData();
        return root;
    }
    /*获取数据显示函数*/
    private void getData(){
        // The URL carries the training id followed by the course id.
        String url= UrlTools.TRAININFO+courseItem.getTrainning_Id()+"&&courseId="+courseItem.getCourse_Id();
        OKHttpService.getdata(getActivity(),handler,dialog,url);
    }
    /*初始化视图变量*/
    private void initView(View view){
        title=view.findViewById(R.id.title);
        title1=view.findViewById(R.id.title1);
        title2=view.findViewById(R.id.title2);
        title3=view.findViewById(R.id.title3);
        subtitle=view.findViewById(R.id.subtitle);
        mustcount=view.findViewById(R.id.mustcount);
        musttime=view.findViewById(R.id.musttime);
        optioncount=view.findViewById(R.id.optioncount);
        optiontime=view.findViewById(R.id.optiontime);
        introduce=view.findViewById(R.id.introduce);
        finishrequir=view.findViewById(R.id.finishrequir);
        // The three section headings are fixed resource strings, set before any data arrives.
        title1.setText(getResources().getString(R.string.baseinfo));
        title2.setText(getResources().getString(R.string.introduce));
        title3.setText(getResources().getString(R.string.finishrequir));
        getActivity().getResources().getString(R.string.total);
        getActivity().getResources().getString(R.string.lessons);
        getActivity().getResources().getString(R.string.videos);
    }
    /*数据填充显示函数*/
    private void setData(){
        title.setText(trainInfo.getName());
        // The summary comes from the activity's course object, not from the reply.
        introduce.setText(courseItem.getSummary());
        finishrequir.setText(trainInfo.getDemand());
        mustcount.setText(String.valueOf(bxCourseCount));
        musttime.setText(String.valueOf(bxCourseTime));
        optioncount.setText(String.valueOf(xxCourseCount));
        optiontime.setText(String.valueOf(xxCourseTime));
    }
    /*处理培训信息数据返回结果*/
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://获取培训信息
                    Bundle bundle2=msg.getData();
                    String result3=bundle2.getString("result");
                    JSONObject coursejson= JSON.parseObject(result3);
                    bxCourseCount=coursejson.getInteger("bxCourseCount");
                    bxCourseTime=coursejson.getInteger("bxCourseTime");
                    xxCourseCount=coursejson.getInteger("xxCourseCount");
                    xxCourseTime=coursejson.getInteger("xxCourseTime");
                    // The trainningInfo object is re-serialised and bound to TrainItem.
                    JSONObject triain=coursejson.getJSONObject("trainningInfo");
                    trainInfo=JSON.parseObject(triain.toJSONString(),TrainItem.class);
                    JSONObject course=coursejson.getJSONObject("courseInfo");
                    // The reply's Study_Time is written into courseItem, the object obtained from
                    // the activity, so every holder of that same reference sees the new value.
                    int studyTime=course.getInteger("Study_Time");
                    courseItem.setStudy_Time(studyTime);
                    setData();
                    break;
                case -1:
                    Bundle datas2=msg.getData();
                    String error=datas2.getString("error");//数据获取失败
                    dialog.showInfo(error);
                    break;
                case 999://网络超时
                    // title is used only to reach resources; it was assigned in initView before
                    // the request.
                    dialog.showInfo(title.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };
}
