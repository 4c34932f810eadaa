/*
 * Builds the home screen: a picture banner of unit entries on top and a list of training items
 * below, both loaded from the server when the view is created. onCreateView sets up the prompt
 * dialog and the views, then starts two requests through OKHttpService, and each request reports
 * back to its own Handler. Each handler treats what 0 as success with JSON under "result", -1 as
 * an error text under "error", and 999 as a network failure. Tapping a banner page opens
 * AboutActivity and tapping a list row opens CourseActivity, each with the tapped item as an
 * extra.
 */
package com.pelrifen.ocensmartplan.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.activity.AboutActivity;
import com.pelrifen.ocensmartplan.activity.CourseActivity;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.model.UnitInfo;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.OnItemClickListener;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class HomeFragment extends Fragment {

    private View root;

    private MZBannerView bannerView;

    /**
     * Banner pages, refilled from each banner response; setPages and the page click listener both
     * read this list, so a click position maps to the entry that was shown.
     */
    private List<UnitInfo> list = new ArrayList();
    /**
     * Training rows; each successful list response replaces the whole list rather than appending
     * to it.
     */
    private List<TrainItem> listData = new ArrayList();

    /**
     * Holds only the last UnitInfo parsed by bannerHandler; each page's own object lives in list.
     */
    private UnitInfo unitInfo;

    private PromptDialog dialog;

    private RecyclerView listView;

    private CommonAdapter adapter;

    private String languagePrefix;   // 语言前缀

    /**
     * Receives the outcome of the training list request; case 0 uses adapter, so initView must run
     * before getListData sends the request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://成功

                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    // The whole JSON array becomes a new list of TrainItem, so rows from an
                    // earlier response are dropped, not merged.
                    listData=JSON.parseArray(result,TrainItem.class);


                    adapter.setItems(listData);
                    // notifyDataSetChanged redraws every row because the item list was swapped out
                    // as a whole.
                    adapter.notifyDataSetChanged();
                    break;
                case -1://失败

                    Bundle bund = msg.getData();
                    String error = bund.getString("error");
                    dialog.showInfo(error);

                    break;
                case 999:

                    // Code 999 carries no bundle, so a fixed localized network error text is shown
                    // instead.
                    dialog.showInfo(root.getResources().getString(R.string.neterror));

                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Receives the outcome of the banner request; case 0 rebuilds list and hands it to the banner
     * view.
     */
    private Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://成功

                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    JSONArray jsonArray = JSON.parseArray(result);
                    // Cleared first so that a repeated response replaces the pages instead of
                    // doubling them.
                    list.clear();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // Each element is serialized back to a string and parsed again into a
                        // UnitInfo; a three-element array yields three entries in list, and
                        // unitInfo ends on the third.
                        unitInfo = JSON.parseObject(jo.toJSONString(),UnitInfo.class);
                        list.add(unitInfo);
                    }

                    // Runs only after list is complete, since setPages and the indicator check
                    // both read its final size.
                    setBannerData();

                    break;
                case -1://失败

                    Bundle bund = msg.getData();
                    String error = bund.getString("error");
                    dialog.showInfo(error);

                    break;
                case 999:

                    dialog.showInfo(root.getResources().getString(R.string.neterror));

                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog is made first because both requests below receive it, and the handlers show
        // errors through it.
        dialog = new PromptDialog(getActivity());
        dialog.getDefaultBuilder().loadingDuration(2000);

        root = inflater.inflate(R.layout.fragment_home, container, false);
        StatusNavUtils.setStatusNavBarColor(getActivity(), 0, 0);
        // initView must come before the two requests so that bannerView and adapter exist when a
        // handler gets a reply.
        initView();

        getBannerData();
        getListData();
        return root;
    }


    //  获取项目
    private void getListData() {
        // Asks for page 1 with up to 1000 rows, so the whole list comes back in one request
        // without paging.
        String urls = UrlTools.TRAINLIST+"?Rows="+1000+"&&Page="+1;
        OKHttpService.getdata(getActivity(),handler,dialog,urls);
    }

    //  获取banner数据
    private void getBannerData() {
        String urls = UrlTools.UNITINFO;
        OKHttpService.getdata(getActivity(),bannerHandler,dialog,urls);
    }

    private void setBannerData() {
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                Intent intent=new Intent(getActivity(), AboutActivity.class);
                // i indexes list, the same list given to setPages, so the tapped page's UnitInfo
                // goes to AboutActivity under the key unitInfo.
                intent.putExtra("unitInfo",list.get(i));
                startActivity(intent);
            }
        });
        bannerView.setPages(list, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // The indicator shows only for two or more pages; a response with zero or one entry leaves
        // it hidden.
        if(list.size()>1){
            bannerView.setIndicatorVisible(true);
        }else{
            bannerView.setIndicatorVisible(false);
        }
    }

    private void initView() {
        TextView titleName = root.findViewById(R.id.hometitle);
        titleName.setText(getResources().getString(R.string.hometitle));
        ImageView hometop = root.findViewById(R.id.hometop);
        // Reads the saved language and falls back to TKSApplication.defaultLanguage; this local
        // variable hides the field of the same name.
        String languagePrefix = new SPUtil(getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
        // Only Cn and En switch the top image; any other value keeps the image set in the layout.
        if ("Cn".equals(languagePrefix)) {
            hometop.setImageResource(R.mipmap.home_title);
        } else if ("En".equals(languagePrefix)){
            hometop.setImageResource(R.mipmap.home_title_en);
        }
        bannerView=root.findViewById(R.id.banner);
        (adapter=new CommonAdapter<TrainItem>(getActivity(),TrainItem.class,R.layout.item_one) {
            // Fills one item_one row: the title, a line with the course count and user count plus
            // their localized units, the finished state and the picture from Link_Pic.
            @Override
            protected void convert(ViewHolder holder, TrainItem data, int position) {
                holder.setText(R.id.title,data.getName());
                holder.setText(R.id.subtitle, data.getCourse_Count()+getResources().getString(R.string.lessons)
                        +"     "+data.getUser_Count()+getResources().getString(R.string.person));

                // Has_Finished equal to 0 shows the not-finished text in the primary color; any
                // other value, null included, shows the finished text in gray. Both branches set
                // the color because RecyclerView reuses row views.
                if("0".equals(data.getHas_Finished())){
                    holder.setText(R.id.state,getResources().getString(R.string.state1));
                    ((TextView) holder.itemView.findViewById(R.id.state)).setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    TextView state = holder.itemView.findViewById(R.id.state);
                    state.setTextColor(Color.parseColor("#8C8C8C"));
                    state.setText(getResources().getString(R.string.finish));
                }


                ImageView img= holder.itemView.findViewById(R.id.img);
                Glide.with(getActivity()).load(data.getLink_Pic()).into(img);
            }
        }).setOnItemClickListener(new OnItemClickListener<TrainItem>() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, TrainItem data, int position) {
                // Opens CourseActivity with the tapped TrainItem under the key train.
                Intent intent=new Intent(getActivity(), CourseActivity.class);
                intent.putExtra("train",data);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, TrainItem data, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        listView = root.findViewById(R.id.recyclerview);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
    }

    /**
     * banner 显示数据类
     */
    public class BannerViewHolder implements MZViewHolder<UnitInfo> {
        /**
         * Set in createView and read in onBind, so each holder made by createViewHolder loads into
         * its own page image.
         */
        private ImageView mImageView;
        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, UnitInfo data) {
            // 数据绑定
            String url = data.getLink_Pic();
            // Loads the entry's Link_Pic into the image kept from createView, so createView must
            // run before onBind on this holder.
            Glide.with(context).load( url).into(mImageView);
        }
    }
}
