/*
 * Fetches the training's course counts and shows the share of required and elective courses
 * studied, on two round progress bars and two text labels. onCreateView takes the current course
 * from VideoCourseMainActivity and requests TRAINPROGRESS for its training. The handler stores the
 * four counts and only then calls initView, which looks up the views and fills them.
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

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.activity.VideoCourseMainActivity;
import com.pelrifen.ocensmartplan.model.CourseItem;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import me.leefeng.promptlibrary.PromptDialog;

/*学习进度显示碎片*/
public class ExamFragment extends Fragment {
    private View root;
    private PromptDialog dialog;
    private CourseItem courseItem;
    private TextRoundCornerProgressBar musthaslearn,optionhaslearn;//进度显示
    private TextView majortext,optiontext,examdes;
    private TrainItem trainItem;
    /**
     * Filled from the reply's JSON keys of the same names before initView reads them.
     */
    private int bxCourseCount,bxStudyCount,xxCourseCount,xxStudyCount;//必修总课数量;必修已学习课数量;选修总课数量;选修已学习课数量
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.fragment_exam, container,false);
        dialog=new PromptDialog(getActivity());
        courseItem=((VideoCourseMainActivity) getActivity()).courseItem;
        getData();
        return root;
    }
    /*读取数据*/
    private void getData(){
        String url= UrlTools.TRAINPROGRESS+courseItem.getTrainning_Id();
        OKHttpService.getdata(getActivity(),handler,dialog,url);//获取学习进度
    }
    /*处理学习进度数据返回结果*/
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://获取学习进度
                    Bundle bundle2=msg.getData();
                    String result3=bundle2.getString("result");
                    JSONObject coursejson= JSON.parseObject(result3);
                    bxCourseCount=coursejson.getInteger("bxCourseCount");
                    bxStudyCount=coursejson.getInteger("bxStudyCount");
                    xxCourseCount=coursejson.getInteger("xxCourseCount");
                    xxStudyCount=coursejson.getInteger("xxStudyCount");
                    initView();
                    break;
                case -1:
                    Bundle datas2=msg.getData();
                    String error=datas2.getString("error");//数据获取失败
                    dialog.showInfo(error);
                    break;
                case 999://网络超时
                    dialog.showInfo(root.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };
    /*初始化视图及数据*/
    private void initView(){
        examdes=root.findViewById(R.id.examdes);
        majortext=root.findViewById(R.id.majortext);
        optiontext=root.findViewById(R.id.optiontext);
        musthaslearn=root.findViewById(R.id.musthaslearn);//必修进度
        optionhaslearn=root.findViewById(R.id.optionhaslearn);//选修进度
        // A zero total gives 0 instead of dividing; the casts force float division, e.g. 3 of 4
        // gives 0.75, where int division would give 0.
        float mustper=bxCourseCount==0?0:(float) bxStudyCount/(float) bxCourseCount;//必修课学习进度
        float optionper=xxCourseCount==0?0:(float)xxStudyCount/(float)xxCourseCount;//选修课学习进度
        // The bars receive the ratio scaled to 0–100, e.g. 75.0.
        musthaslearn.setProgress(mustper*100);
        optionhaslearn.setProgress(optionper*100);
        mustper=mustper*100;
        optionper=optionper*100;
        String musttext="";
        String optiontxt="";
        // Float concatenation prints a decimal, so 3 of 4 reads "75.0%", while a zero total reads
        // "0%".
        if(bxCourseCount!=0){
           musttext=mustper+"%";
        }else {
            musttext="0%";
        }
        if(xxCourseCount!=0){
            optiontxt=optionper+"%";
        }else{
            optiontxt="0%";
        }
        // Each label is the haslearn string followed directly by the percentage text.
        majortext.setText(root.getResources().getString(R.string.haslearn)+musttext);
        optiontext.setText(root.getResources().getString(R.string.haslearn)+optiontxt);
    }
}
