/*
 * Shows a banner of certificates, one page per TrainItem from the certificate list request, and
 * lets the user download a certificate after confirming. getData sends the request, and handler
 * parses the "result" JSON into list and calls initView, which binds the banner pages and a
 * page-change listener that keeps the title in step. Tapping a page must pass onPageClick's
 * checks, a confirm dialog and a storage permission request before OKHttpDownloader starts with
 * downloadHandler. A successful download, like a success on cerhandler, calls getData again, so
 * the banner is rebuilt from a fresh list. BannerViewHolder tags placeholder pages with 999, and
 * onPageClick reads that tag to ignore them.
 */
package com.pelrifen.ocensmartplan.fragment.profile;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cy.translucentparent.StatusNavUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.TrainItem;
import com.pelrifen.ocensmartplan.utils.OKHttpDownloader;
import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.StatusBarStyle;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class ProfileFragment extends Fragment implements MZBannerView.BannerPageClickListener {


    private View root;
    private TextView title;
    private MZBannerView bannerView;
    private PromptDialog dialog;

    /**
     * Replaced by each successful list reply. The page listener and onPageClick index into
     * whatever list holds at the moment they run.
     */
    private List<TrainItem> list = new ArrayList<TrainItem>();

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        StatusNavUtils.setStatusNavBarColor(getActivity(), 0, 0);
        StatusBarStyle.statusBarLightMode(getActivity());
        dialog = new PromptDialog(getActivity());
        PromptDialog.DefaultBuilder defaultBuilder = dialog.getDefaultBuilder();
        defaultBuilder.loadingDuration(2000);
        getData();
        return root;
    }

    /**
     * Called on first display and again after each successful download or cerhandler success.
     */
    private void getData() {
        OKHttpService.getdata(getActivity(), handler, dialog, UrlTools.CERTIFICATELIST);
    }

    /**
     * Runs on each successful list reply, not in onCreateView, because the banner pages can only
     * be set once list has been parsed.
     */
    private void initView() {
        bannerView = root.findViewById(R.id.banner);
        title = root.findViewById(R.id.text);
        bannerView.setBannerPageClickListener(this);
        // The creator returns a new holder for each page, so each holder keeps its own mImageView.
        bannerView.setPages(list, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        bannerView.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TrainItem item = list.get(position);
                // A page whose Certificate_Path is null or "" clears the title. For example, an
                // item named X with path "" shows an empty title, while the same item with a path
                // shows X.
                title.setText(item.getCertificate_Path() == null || item.getCertificate_Path().equals("") ? "" : item.getName());
            }
        });
    }

    @Override
    public void onPageClick( View view, int i) {
        // The clicked view is taken as a ViewGroup whose child at the page index carries the tag
        // set in onBind. 999 marks a placeholder page with no certificate, and such a page is
        // ignored.
        ViewGroup v = (ViewGroup) view;
        View child = v.getChildAt(i);
        int is = (int) child.getTag();
        if (is == 999) {
            return;
        }
        TrainItem item = list.get(i);
        // Also skips items whose Has_Finished is "0" and whose path is null. An empty path is
        // caught by the 999 tag above instead.
        if ("0".equals(item.getHas_Finished()) && (item.getCertificate_Path() == null)) {
            return;
        }
        PromptButton ok = new PromptButton(getString(R.string.ok), new PromptButtonListener() {
            @Override
            public void onClick( PromptButton button) {
                RxPermissions rxpermissions = new RxPermissions(getActivity());
                // The download only starts once WRITE_EXTERNAL_STORAGE is granted, and a refusal
                // shows the download error text instead.
                rxpermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) { //权限已开
                        OKHttpDownloader.downloadFile(item.getCertificate_Path(), downloadHandler,item.getName());
                    } else {
                        dialog.showInfo(getString(R.string.downloaderror));
                    }
                });
            }
        });
        // A null listener means Cancel only closes the alert.
        PromptButton cancle = new PromptButton(getString(R.string.cancle), null);
        dialog.showWarnAlert(getString(R.string.downloadcert), ok, cancle);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message message) {
            super.handleMessage(message);
            // Uses the same reply codes as the other handlers: 0 success, -1 an error text under
            // "error", 999 a network failure.
            switch (message.what) {
                case 0:
                    Bundle data = message.getData();
                    String res = data.getString("result");
                    // fastjson maps the "result" array straight onto TrainItem objects before the
                    // banner is rebuilt.
                    list = JSON.parseArray(res, TrainItem.class);

                    initView();

                    break;
                case -1:
                    Bundle bundle = message.getData();
                    String error2 = bundle.getString("error");
                    dialog.showInfo(error2);
                    break;
                case 999:
                    dialog.showInfo(root.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };
    private Handler cerhandler = new Handler() {
        @Override
        public void handleMessage( Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    Bundle data = message.getData();
                    // A success here reads its text from "msg" rather than "result", shows it and
                    // then reloads the list.
                    String success = data.getString("msg");
                    dialog.showSuccess(success);
                    getData();
                    break;
                case -1:
                    Bundle bundle2 = message.getData();
                    String error2 = bundle2.getString("error");
                    dialog.showInfo(error2);
                    break;
                case 999:
                    dialog.showInfo(root.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage( Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // After a download the list is fetched again, and its reply rebuilds the
                    // banner through initView.
                    UrlTools.delayToSuccess(dialog);
                    getData();
                    break;
                case -1:
                    Bundle bundle2 = message.getData();
                    String error2 = bundle2.getString("error");
                    dialog.showInfo(error2);
                    break;
                case 999:
                    dialog.showInfo(root.getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    /**
     * Declared as an inner class so onBind can set the fragment's title for the first page.
     */
    public class BannerViewHolder implements MZViewHolder<TrainItem> {
        private ImageView mImageView;

        @Override
        public View createView( Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.cert_item, null);
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind( Context context, int i, TrainItem data) {

            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // With no path the page shows the placeholder image and gets tag 999. With a real path
            // it loads the certificate and gets tag 0. onPageClick checks these tags.
            if (data.getCertificate_Path() == null || data.getCertificate_Path().equals("")) {
                Glide.with(context).load(R.mipmap.zhengs_bg01).into(mImageView);
                mImageView.setTag(999);
            } else {
                Glide.with(context).load(data.getCertificate_Path()).into(mImageView);
                mImageView.setTag(0);
                // Page 0 sets the title here, so the first page shows a name without waiting for a
                // page-change event.
                if (i == 0) {
                    title.setText(data.getName());
                }
            }
        }
    }
}
