/*
 * Holds the server address, the session cookie and the API paths, plus small helpers for input
 * checks and delayed screen actions. HOST and Cookie are plain mutable statics; the tests point
 * HOST at a local server and clear Cookie before each test. Paths that end in "=" expect their
 * parameter value to be appended.
 */
package com.pelrifen.ocensmartplan.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrifen.ocensmartplan.R;
import com.pelrifen.ocensmartplan.TKSApplication;

import java.util.List;
import java.util.regex.Pattern;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 服务器地址与接口
 */
public class UrlTools {
    //服务器地址，可由系统属性 ocensmartplan.host 指定
    public static String HOST = System.getProperty("ocensmartplan.host", "http://127.0.0.1:8090");
    //会话Cookie
    public static String Cookie = "";

    public static final String LOGIN = "/api/login";
    public static final String REGISTER = "/api/register";
    public static final String RESETPWD = "/api/resetPwd?email=";
    public static final String MODIFYPWD = "/api/modifyPwd";
    public static final String ADVICE = "/api/advice";
    public static final String CHECKVERSION = "/api/checkVersion";
    public static final String NATIONLIST = "/api/nationList?keywords=";
    public static final String UNITINFO = "/api/unitInfo";
    public static final String TRAINLIST = "/api/trainList";
    public static final String COURSELIST = "/api/courseList";
    public static final String COURSEINFO = "/api/courseInfo?trainningId=";
    public static final String TRAININFO = "/api/trainInfo?trainningId=";
    public static final String TRAINPROGRESS = "/api/trainProgress?trainningId=";
    public static final String UPDATETRAINPROGRESS = "/api/updateTrainProgress?trainningId=";
    public static final String APPLYCERTIFICATE = "/api/applyCertificate?trainningId=";
    public static final String CERTIFICATELIST = "/api/certificateList";
    public static final String NEWSLIST = "/api/newsList";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean checkEmail(String email) {
        // Spaces around the address are trimmed before matching, and null gives false.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    //有任一输入为空时返回true
    public static boolean checkInput(List<View> inputs) {
        for (View input : inputs) {
            if (((TextView) input).getText().toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    //成功提示显示完后关闭页面
    public static void delayToFinish(Activity activity) {
        // The activity finishes two seconds later on the main thread, wherever this is called
        // from.
        new Handler(Looper.getMainLooper()).postDelayed(activity::finish, 2000);
    }

    //稍后显示下载成功提示
    public static void delayToSuccess(PromptDialog dialog) {
        // Reapplies the saved language to the application context first, so the message is read in
        // the user's language. The text is fixed now and shown 500 ms later on the main thread.
        String language = new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
        LanguageUtil.initAppLanguage(TKSApplication.getContext(), language);
        String text = TKSApplication.getContext().getString(R.string.downloadsuccess);
        new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.showSuccess(text), 500);
    }
}
