/*
 * Plays one course video and tracks how far the learner has got, syncing that position with the
 * server. onCreate reads the "Course" extra, builds the player and three tabs, then requests
 * training info. handler starts playback and asks the player to seek to the stored study time.
 * Seek-bar changes rewrite the item's study time as a share of its video length. Both exit paths
 * call saveProgress, and the shared finish flag tells updateHandler whether it must close the
 * screen itself.
 */
package com.pelrifen.ocensmartplan.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.translucentparent.StatusNavUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.fragment.CourseListFragment;
import com.pelrifen.ocensmartplan.fragment.ExamFragment;
import com.pelrifen.ocensmartplan.fragment.IntroductionFragment;
import com.pelrifen.ocensmartplan.model.CourseItem;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

public class VideoCourseMainActivity extends BaseActivity {
    private CommonTabLayout tabLayout;
    private ArrayList<Fragment> listfragments;
    private TextView navTitle;
    /**
     * Set by every saveProgress call. It is true when updateHandler must finish the screen, and
     * false when the back key's default handling already closes it.
     */
    private boolean finish = true;
    public static final int STATE_PLAYING = 5;
    public JzvdStd video;
    private int progress;
    public JZMediaSystem mediaSystem;
    public CourseItem courseItem;
    public TrainItem trainItem;
    private ArrayList<CustomTabEntity> listtitle = new ArrayList<>();
    private int titles[] = new int[]{
            R.string.tab1,
            R.string.tab2,
            R.string.tab3,
    };
    private PromptDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_course_main);
        dialog = new PromptDialog(this);
        dialog.getDefaultBuilder().loadingDuration(2000);
        // The "Course" extra must be present, because initView and getData dereference courseItem
        // straight away.
        courseItem = (CourseItem) getIntent().getSerializableExtra("Course");
        StatusNavUtils.setStatusNavBarColor(this, 0, 0);
        StatusBarStyle.statusBarLightMode(this);
        initView();
        getData();
    }

    private void getData() {
        // For training 7 and course 3 this gives TRAININFO + "7&&courseId=3".
        String url = UrlTools.TRAININFO + courseItem.getTrainning_Id() + "&&courseId=" + courseItem.getCourse_Id();
        OKHttpService.getdata(this, handler, dialog, url);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = msg.getData().getString("result");
                    JSONObject obj = JSON.parseObject(data);
                    JSONObject object = obj.getJSONObject("courseInfo");
                    // Study_Time is treated as seconds and scaled to milliseconds for
                    // seekToInAdvance, so 90 becomes 90000. Unboxing through getInteger throws if
                    // the field is absent.
                    int time = object.getInteger("Study_Time");
                    video.setUp(courseItem.getFile_Path(), "");
                    video.startVideo();
                    video.seekToInAdvance = time * 1000;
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


    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The same finish check follows every outcome, so a failed save still closes
                    // the screen on the back-button path.
                    if (finish)
                        finish();
                    break;
                case -1:
                    String error = msg.getData().getString("error");
                    dialog.showInfo(error);
                    if (finish)
                        finish();
                    break;
                case 999:
                    dialog.showInfo(getResources().getString(R.string.neterror));
                    if (finish)
                        finish();
                    break;
            }
        }
    };

    private void initView() {
        navTitle = findViewById(R.id.title);
        navTitle.setText(courseItem.getCourse_Name());
        findViewById(R.id.backbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProgress(courseItem, true);
            }
        });
        video = findViewById(R.id.jz_video);
        video.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        video.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        video.backButton.setVisibility(View.GONE);
        video.batteryLevel.setVisibility(View.GONE);
        mediaSystem = new JZMediaSystem(video);
        mediaSystem.prepare();
        video.progressBar.setOnSeekBarChangeListener(new ProgressListener());
        tabLayout = findViewById(R.id.tablayout);
        listfragments = new ArrayList<>();
        listfragments.add(new IntroductionFragment());
        listfragments.add(new CourseListFragment());
        listfragments.add(new ExamFragment());
        TKSApplication.loadVideoScreenshot(courseItem.getFile_Path(), video.posterImageView,
                6000000);
        // One tab is added per title resource, in the same order as listfragments, so tab i shows
        // fragment i inside R.id.fragment.
        for (int i = 0; i < titles.length; i++) {
            TabEntity tabEntity = new TabEntity(titles[i]);
            listtitle.add(tabEntity);
        }
        tabLayout.setTabData(listtitle, this, R.id.fragment, listfragments);
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so any change, not only a drag, updates the study time.
            // Zero is skipped, so a reset to the start never overwrites a saved time. Multiplying
            // before dividing keeps precision: Video_Time 600 at progress 25 gives 15000 / 100 =
            // 150.
            if (progress > 0) {
                // progress is a percentage of the whole video length
                int time = courseItem.getVideo_Time() * progress / 100;
                courseItem.setStudy_Time(time);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    /**
     * Tab whose title is resolved from a string resource once, at construction. It returns 0 for
     * both icons, so no icon resource is given.
     */
    public class TabEntity implements CustomTabEntity {
        public String title;

        public TabEntity(int title) {
            this.title = VideoCourseMainActivity.this.getResources().getString(title);
        }

        @Override
        public String getTabTitle() {

            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return 0;
        }

        @Override
        public int getTabUnselectedIcon() {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // If the player handles the key itself, nothing is saved and the screen stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        // Passes false because super.onBackPressed closes the screen right after, so updateHandler
        // must not finish it again.
        saveProgress(courseItem, false);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player instance whenever the screen is paused.
        video.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the media system that was prepared in initView.
        mediaSystem.release();
    }

    /**
     * The courseItem parameter shadows the field, and both shown callers pass the field. Training
     * 7, course 3 and study time 150 give UPDATETRAINPROGRESS + "7&&courseId=3&&studySeconds=150".
     */
    public void saveProgress(CourseItem courseItem, boolean finish) {
        this.finish = finish;
        String url = UrlTools.UPDATETRAINPROGRESS + courseItem.getTrainning_Id() + "&&courseId=" + courseItem.getCourse_Id()
                + "&&studySeconds=" + courseItem.getStudy_Time();
        OKHttpService.getdata(this, updateHandler, dialog, url);
    }

}
