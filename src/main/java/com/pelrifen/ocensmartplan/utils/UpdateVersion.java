/*
 * Checks the server for a newer app build, shows an update dialog, then downloads the APK and
 * opens it for install. checkversion posts to UrlTools.CHECKVERSION through OKHttpService, and
 * versionhandler unwraps the reply. dealNewVersion compares the remote version with the installed
 * versionCode and shows a non-cancelable dialog. Its update button starts
 * OKHttpDownloader.downloadFile, and downHandler then moves the progress bar and on success hands
 * the file to an ACTION_VIEW install intent. The dialog's view fields are set only by initDialog,
 * so onClick and downHandler depend on dealNewVersion having shown the dialog first.
 */
package com.pelrifen.ocensmartplan.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.model.Versioninfo;

import java.io.File;
import java.io.IOException;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.FormBody;

/**
 * 处理程序更新
 */

public class UpdateVersion implements View.OnClickListener {
    private String apkurl;
    private Button updateBt,installBt;
    private AlertDialog alertDialog;
    private NumberProgressBar progressBar;
    private TextView updatecontent;
    private PromptDialog dialog;
    private RxPermissions rxPermissions;
    private String filePath;
    private Activity act;

    public UpdateVersion(Activity activity) {
        act = activity;
        // act must be a FragmentActivity, or this cast throws ClassCastException.
        rxPermissions = new RxPermissions((FragmentActivity) act);
        dialog = new PromptDialog(activity);
        dialog.getDefaultBuilder().touchAble(false).round(10).loadingDuration(3000);
    }

    /**
     * 检查版本
     */
    public void checkversion(){
        ApplicationInfo appInfo = null;
        try {
            appInfo = act.getPackageManager()
                    .getApplicationInfo(act.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channelval = appInfo.metaData.getString("APP_CHANNEL_VALUE");
        // A missing APP_CHANNEL_VALUE lets the check continue; only a value that is set and
        // differs from "tiwte" stops it.
        if(channelval !=null && !channelval.equals("tiwte")){
            //非Tiwte产品暂不做升级支持
            return;
        }


        FormBody formBody = new FormBody.Builder()
               .build();
        // Passing null as the dialog means no loading prompt is shown or dismissed, and the result
        // arrives in versionhandler.
        OKHttpService.postdata(act,versionhandler,null,formBody,UrlTools.CHECKVERSION);
    }

    /**
     * A Handler built with no Looper binds to the looper of the thread that constructs
     * UpdateVersion, so that thread must have one, and the dialog calls here run on it.
     */
    private Handler versionhandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    // result is the envelope's Data string, which holds a nested Result object
                    // with its own ResultType. Any inner type other than "Success" is shown as
                    // already up to date.
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONObject jsonresult = jsonObject.getJSONObject("Result");
                    String restype = jsonresult.getString("ResultType");
                    if (restype.equals("Success")) {
                        Versioninfo versioninfo = jsonresult.getObject("Data",Versioninfo.class);
                        dealNewVersion(versioninfo);
                    }else{
                        dialog.showInfo("当前已是最新版本");
                    }
                    break;
                case 999:
                    dialog.showInfo("网络连接失败，请重试");
                    break;
            }
        }
    };
    /**
     * Returns the integer versionCode of the installed package, or 0 if it cannot be found, in
     * which case any remote version looks newer.
     */
    public int getVersionCode()
    {
        PackageManager pm = act.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(act.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return 0;
    }


    private void dealNewVersion(Versioninfo versioninfo){
        int localversion = getVersionCode();
        // AndroidVersion must be a decimal integer string, or parseInt throws
        // NumberFormatException. Remote 12 against local 11 shows the dialog; an equal or lower
        // version does nothing.
        int remotversion = Integer.parseInt(versioninfo.getAndroidVersion());
        if(remotversion > localversion){
            String must = versioninfo.getAndroidMust();
            apkurl = versioninfo.getApkUrl();
            alertDialog = new AlertDialog.Builder(act).create();
            View view = LinearLayout.inflate(act,R.layout.app_check_version_layout,null);
            alertDialog.setView(view);
            initDialog(view);
            // AndroidMust "1" hides the close icon, and with cancel and outside touch disabled
            // below, updating is then the only way out of the dialog.
            if(must.equals("1")){
                closeBt.setVisibility(View.GONE);
            }
            updatecontent.setText(versioninfo.getUpdateContent());
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private ImageView closeBt;
    private TextView contentTv;
    /**
     * Binds the views of the newly inflated layout, and must run before closeBt, updatecontent,
     * progressBar or updateBt are used. contentTv and updatecontent both refer to
     * R.id.updatecontent.
     */
    private void initDialog(View view) {
        closeBt = view.findViewById(R.id.ignore);
        contentTv = view.findViewById(R.id.updatecontent);
        updateBt = view.findViewById(R.id.update);
        installBt = view.findViewById(R.id.install);
        progressBar = view.findViewById(R.id.progressbar);
        updatecontent = view.findViewById(R.id.updatecontent);
        closeBt.setOnClickListener(this);
        updateBt.setOnClickListener(this);
        installBt.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ignore:
                alertDialog.dismiss();
                break;
            case R.id.update:
                // Hiding the button keeps a second tap from starting another download while this
                // one runs.
                updateBt.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Because the downloader always appends ".png", the APK is saved as app.apk.png
                // under Pictures/NOTC.
                OKHttpDownloader.downloadFile(apkurl,downHandler,"app.apk");
                break;
        }
    }
    /**
     * Receives the downloader's codes 0, 111, 404 and 999 on the same thread as versionhandler.
     */
    private Handler downHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    filePath = msg.getData().getString("result");

                    try {
                        // chmod 644 gives other users read access to the file. If it fails, an
                        // error is shown, but the install is still attempted below.
                        String[] cmd = {"chmod", "644", new File(filePath).getPath()};
                        ProcessBuilder builder = new ProcessBuilder(cmd);
                        java.lang.Process process = builder.start();
                        process.waitFor();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                        dialog.showError("下载目录读写权限授权失败,请手动安装。文件下载目录为"+filePath);
                    }

                    File file = new File(filePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri fileUri;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(act, "com.pelrifen.ocensmartplan.FileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                        fileUri = Uri.fromFile(file);
                    }

                    // This MIME type routes the intent to the system package installer.
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    intent.setAction(Intent.ACTION_VIEW);
                    act.startActivity(intent);
                    break;
                case 111:
                    // pro runs from 0 to 100, or stays at 0 throughout when the server sent no
                    // content length.
                    int pro = msg.getData().getInt("pro");
                    progressBar.setProgress(pro);
                    break;
                case 404:
                    // Both error codes close the update dialog, including a mandatory one, and
                    // nothing here shows it again.
                    alertDialog.dismiss();
                    String str = msg.getData().getString("result");
                    dialog.showInfo("下载文件过程中出错，错误原因:" + str);
                    break;
                case 999:
                    alertDialog.dismiss();
                    dialog.showError(act.getResources().getString(R.string.neterror));
                    break;

            }
        }
    };
}
