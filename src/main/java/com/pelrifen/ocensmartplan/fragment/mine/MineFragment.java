/*
 * Builds the personal page: a greeting with the saved user name, a certificate count, a study time
 * and the first training item from the certificate list request. onCreateView styles the status
 * bar, creates the dialog and views, then sends one request whose reply reaches handler. In case 0
 * the handler parses the items, keeps the first one as the only shown row, derives the texts from
 * that row and from the whole list, and refreshes the adapter. The settings button opens
 * SetActivity for a result, and a result code of 9400 closes the host activity.
 */
package com.pelrifen.ocensmartplan.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.activity.CourseActivity;
import com.pelrifen.ocensmartplan.activity.SetActivity;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class MineFragment extends Fragment implements View.OnClickListener {

    private TextView username, time, count, profile, timetext;
    private RecyclerView recyclerview;
    private ImageView setbt;

    private CommonAdapter adapter;
    private PromptDialog dialog;

    /**
     * Reset to zero on each getCertCount call, so no count carries over from an earlier response.
     */
    private int certCount = 0;
    private TextView state;

    /**
     * Rows actually shown: at most the first element of cerList.
     */
    private List<TrainItem> listData = new ArrayList();
    /**
     * Every item from the last successful response; getCertCount counts over all of them, not just
     * the shown row.
     */
    private List<TrainItem> cerList = new ArrayList();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://成功

                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    cerList = JSON.parseArray(result, TrainItem.class);
                    // Only the first item is kept for display; on an empty response listData keeps
                    // its previous contents, which start empty.
                    if (cerList.size() >= 1) {
                        listData = cerList.subList(0, 1);
                    }
                    // Default used when no row is shown: 0 seconds gives 0.00 plus the hour unit.
                    String todayStudyTime = getStudyTime(0);

                    String certCountText = "0";
                    if (listData.size() > 0) {
                        TrainItem listItem = listData.get(0);
                        //将秒转为小时
                        todayStudyTime = getStudyTime(Integer.parseInt(listItem.getStudy_Time()));

                        // The count is computed only when a row is shown; otherwise the text stays
                        // 0.
                        certCountText = getCertCount()+"";
                    }


                    count.setText(certCountText);
                    time.setText(todayStudyTime);

                    adapter.setItems(listData);
                    adapter.notifyDataSetChanged();
                    break;
                case -1://失败

                    Bundle bund = msg.getData();
                    String error = bund.getString("error");
                    dialog.showInfo(error);

                    break;
                case 999:

                    // Takes the network error text from the time view's resources, so initView
                    // must already have run.
                    dialog.showInfo(time.getResources().getString(R.string.neterror));

                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        StatusNavUtils.setStatusNavBarColor(getActivity(), 0, 0);
        StatusBarStyle.statusBarLightMode(getActivity());

        dialog = new PromptDialog(getActivity());
        dialog.getDefaultBuilder().loadingDuration(2000);
        // initView runs before getData because the handler writes to count, time and adapter.
        initView(root);

        getData();
        return root;
    }

    private void getData() {
        String urls = UrlTools.CERTIFICATELIST;
        OKHttpService.getdata(getActivity(), handler, dialog, urls);
    }

    private void initView(View root) {
        username = root.findViewById(R.id.username);
        setbt = root.findViewById(R.id.setbt);
        count = root.findViewById(R.id.count);
        profile = root.findViewById(R.id.profile);
        time = root.findViewById(R.id.time);
        timetext = root.findViewById(R.id.timetext);
        recyclerview = root.findViewById(R.id.recyclerview);

        // Uses a default name when no userName is saved.
        String nickname = new SPUtil(getActivity()).getSharedPreference("userName", "学员").toString();
        username.setText(nickname + getString(R.string.welcome));

        // The fragment handles the settings button itself; onClick opens settings no matter which
        // view it gets.
        setbt.setOnClickListener(MineFragment.this::onClick);

        (adapter = new CommonAdapter<TrainItem>(getActivity(), TrainItem.class, R.layout.item_course) {
            // Fills one item_course row; a Has_Finished of 1 shows the finished text and any other
            // value shows the not-finished text.
            @Override
            protected void convert(ViewHolder holder, TrainItem data, int position) {
                getString(R.string.done);
                String text = "1".equals(data.getHas_Finished()) ? getString(R.string.finish) : getString(R.string.state1);
                holder.setText(R.id.state, text);
                holder.setText(R.id.title, data.getName());
                holder.setText(R.id.subtitle, data.getCourse_Count() + getResources().getString(R.string.lessons)
                        + "     " + data.getUser_Count() + getResources().getString(R.string.person));
                ImageView img = holder.itemView.findViewById(R.id.img);
                Glide.with(getActivity()).load(data.getLink_Pic()).into(img);
            }
        }).setOnItemClickListener(new OnItemClickListener<TrainItem>() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, TrainItem data, int position) {
                // Opens CourseActivity with the tapped TrainItem under the key train, as the home
                // list does.
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                intent.putExtra("train", data);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, TrainItem data, int position) {
                return false;
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Intent intent1 = new Intent(getActivity(), SetActivity.class);
        // Sends request code 1001, but onActivityResult checks only the result code.
        startActivityForResult(intent1, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 9400 from any started activity closes the host activity; other codes
        // leave the page as it is.
        if (resultCode == 9400) {
            getActivity().finish();
        }
    }

    /**
     * 计算已获取证书的数量 即已完成项目的数量
     */
    private int getCertCount() {
        // Reset before counting so each call counts only the current cerList; Has_Finished values
        // 1, 0, 1 give 2.
        certCount = 0;
        for (int i = 0; i < cerList.size(); i++) {
            String has_finished = cerList.get(i).getHas_Finished();
            // Only the exact string 1 counts; null and any other value are skipped.
            if ("1".equals(has_finished)) {
                certCount++;
            }
        }

        return certCount;
    }

    /**
     * 将秒转为小时
     *
     * @param time 秒数
     * @return 带单位的小时文本
     */
    private String getStudyTime(int time) {
        // Dividing by 3600.0 keeps the fraction, which is then rounded to two places: 5400 gives
        // 1.50 and 900 gives 0.25. The default locale decides the decimal separator.
        return String.format("%.2f", time / 3600.0) + this.time.getResources().getString(R.string.hour);
    }
}
