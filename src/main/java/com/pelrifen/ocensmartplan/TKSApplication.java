/*
 * Application subclass that stores the application context in a static field when it is created,
 * so its static helpers can reach system services, Glide and shared preferences without a Context
 * argument. It registers itself for activity lifecycle callbacks and counts started activities.
 * When that count falls to zero and then rises again, it treats the app as back from the
 * background and reapplies the saved language. The static helpers format durations as "mm:ss",
 * read a media duration, load a video frame into an ImageView and report the network type. The
 * network, image and preference helpers need onCreate to have run first, because they read the
 * static context.
 */
package com.pelrifen.ocensmartplan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.pelrifen.ocensmartplan.utils.LanguageUtil;
import com.pelrifen.ocensmartplan.utils.SPUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class TKSApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static String SPFILENAME="TKS_OCEAN";
    /**
     * Set once in onCreate and read by every static helper that needs a Context, so calling those
     * helpers before the Application is created would dereference null.
     */
    private static Context context;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; when it reaches zero
     * the app is marked as backgrounded.
     */
    private int appCount;
    private boolean isRunInBackground;
    /**
     * Fallback language code used when no "language" preference is stored.
     */
    public static String defaultLanguage="En";

    public static void main(String[] args) {
       // Prints "10:00": 600 seconds is 10 minutes and 0 seconds.
       System.out.println(Second2HMSStr(600));
    }

    public static void loadVideoScreenshot(String videoUrl, ImageView imageView, long frameTimeMicros) {
        // frameOf takes microseconds, and OPTION_CLOSEST asks the decoder for the frame nearest
        // that time rather than the nearest key frame.
        RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
        requestOptions.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // Identity transformation that returns the bitmap unchanged; its only effect is the extra
        // cache-key bytes added below.
        requestOptions.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // Adds the package name plus a fixed suffix to Glide's cache key; encoding
                    // errors are printed and otherwise ignored.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Loads through the application context, so the request follows the app's lifetime rather
        // than an activity's.
        Glide.with(context).load(videoUrl).apply(requestOptions).into(imageView);
    }

    /**
     * Returns the media duration in milliseconds, read from METADATA_KEY_DURATION, or 0 when it
     * can't be read.
     */
    public static long getRingDuring(String mUri){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            if(mUri != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                // The headers are sent only when the source is a network URI.
                mmr.setDataSource(mUri, headers);
            }

            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
        } catch(Exception ex) {

        } finally {
            // Releases the retriever whether or not reading succeeded, and ignores any error from
            // release itself.
            try { mmr.release(); } catch (Exception e) { }
        }
        // A null URI, or any exception swallowed above, leaves duration null and the method
        // returns 0.
        return duration == null ? 0 : Long.parseLong(duration);
    }


    /**
     * Parses "h:m:s" into seconds, so "01:02:03" gives 3600 + 120 + 3 = 3723; input with fewer
     * than three colon-separated parts, or with non-numeric parts, throws.
     */
    public static int HMSStr2Second(String HMSStr){
        int time=0;
        time=Integer.parseInt(HMSStr.split(":")[0])*3600+Integer.parseInt(HMSStr.split(":")[1])*60+Integer.parseInt(HMSStr.split(":")[2]);
        return time;
    }

    //毫秒转为“分:秒”形式
    public static String MSecond2HMSStr(long second)
    {
        // The long division truncates before rounding, so 65999 ms becomes 65 s and then "01:05".
        second=Math.round(second/1000);
        String hms= Second2HMSStr((int) second);
        return hms;
    }

    /**
     * Formats seconds as minutes:seconds, each padded to at least two digits; minutes are not
     * folded into hours, so 3725 gives "62:05".
     */
    public static String Second2HMSStr(int second)
    {
        String hms;
        int minute=second/60;
        String m;
        if(minute<10){
            m="0"+minute;
        }else{
            m=String.valueOf(minute);
        }
        int s=second%60;
        String ms;
        if(s<10){
            ms="0"+s;
        }else{
            ms=String.valueOf(s);
        }
        hms=m+":"+ms;
        return hms;
    }

    /**
     * 获取网络状态，需要在清单文件中声明权限ACCESS_NETWORK_STATE
     */
    public static boolean isNetworkConnected() {
        // Below Android M it asks the per-type NetworkInfo; on M and later only the first entry of
        // getAllNetworks is inspected for a wifi or cellular transport.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            Boolean isWifi = wifiInfo != null && wifiInfo.isConnected();
            Boolean isMobile = mobileInfo != null && mobileInfo.isConnected();
            // True when either the wifi or the mobile network reports connected.
            return isWifi || isMobile;
        } else {
            // 高版本处理网络问题
            Network[] networks = mConnectivityManager.getAllNetworks();
            // An empty network list means no connection.
            if (networks.length > 0) {
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(networks[0]);
                Boolean isWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                Boolean isMobile = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                return isWifi || isMobile;
            }
            return false;
        }
    }

    public static boolean isWiFiConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Boolean isWifi = wifiInfo != null && wifiInfo.isConnected();
            return isWifi;
        } else {
            // 高版本处理网络问题
            Network[] networks = mConnectivityManager.getAllNetworks();
            if (networks.length > 0) {
                // The non-empty check only guards the call; capabilities are read from the active
                // network, not from networks[0].
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
                Boolean isWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                return isWifi;
            }
            return false;
        }
    }

    public static boolean isMobileConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            Boolean isMobile = mobileInfo != null && mobileInfo.isConnected();
            return isMobile;
        } else {
            // 高版本处理网络问题
            Network[] networks = mConnectivityManager.getAllNetworks();
            if (networks.length > 0) {
                // Same pattern as the wifi check, testing the active network for a cellular
                // transport.
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
                Boolean isMobile = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                return isMobile;
            }
            return false;
        }
    }
    //检查是否能播放视频
    public static boolean canPlayVideo(Context context){
         // On cellular, playback is allowed only when the "mobileNet" preference is true (default
         // false); otherwise a toast is shown and false is returned. Off cellular, including with
         // no connection at all, it returns true.
         SPUtil sp=new SPUtil(context);

        if(isMobileConnected()){
            if(!(boolean) sp.getSharedPreference("mobileNet",false)){
                Toast.makeText(context,context.getString(R.string.showinfo),Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so initLanguage and any helper called afterwards see a non-null context.
        context=getApplicationContext();
        MultiDex.install(TKSApplication.this);
        // This object receives its own activity callbacks, which drive appCount and
        // isRunInBackground.
        registerActivityLifecycleCallbacks(this);
        initLanguage();

    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first start after the count reached zero reapplies the language.
        appCount++;
        if (isRunInBackground) {
            //说明从后台回到了前台
            isRunInBackground = false;
            //当应用程序重新回到前台时，重置为当前语言
            initLanguage();
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement, so stopping the last started activity takes the count from 1 to 0.
        if (--appCount == 0) {
            //说明程序从前台退到了后台
            isRunInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void initLanguage() {
        //判断app切换语言版本，作用范围是android 8.0以下
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O, the saved language (default "En") is applied to the application
            // context at startup and on each return to the foreground.
            String language = new SPUtil(this).
                    getSharedPreference("language",defaultLanguage).toString();
            LanguageUtil.initAppLanguage(getApplicationContext(),
                    language);
        }
        //app第一次启动时，根据手机语言环境保存语言设置
         SPUtil sp=new SPUtil(this);
        // On first launch it stores "Cn" for a Chinese locale and "En" for English. Any other
        // locale stores nothing, so this check repeats on every call. Below O, the apply step
        // above has already run with the "En" default, because it comes before saving.
        if(!sp.contain("language")){
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            Locale locale=config.locale;
            System.out.println("当前语言环境"+locale.getLanguage());
            if("zh".equals(locale.getLanguage())){
                sp.put("language","Cn");
            }else if("en".equals(locale.getLanguage())){
                sp.put("language","En");
            }
        }
    }

}
