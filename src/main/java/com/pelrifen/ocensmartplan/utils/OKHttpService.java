/*
 * Wraps OkHttp calls to the app's server and hands each result back to an Android Handler as a
 * Message code. postdata and getdata send to UrlTools.HOST plus a relative path with the shared
 * static UrlTools.Cookie header, and they store the name=value part of any Set-Cookie reply back
 * into that field for later requests. They parse the fastjson envelope and report 0 with Data and
 * a localized message, -1 with the localized message under "error", or 999 for a network failure
 * or an unreadable body. uploadFile posts a multipart form to a full URL and passes the raw body
 * back. In each call an optional PromptDialog is dismissed on the Activity's UI thread before the
 * result is sent.
 */
package com.pelrifen.ocensmartplan.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrifen.ocensmartplan.TKSApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OKHttpUtil 封装
 */
public class OKHttpService {
    public static final CacheControl FORCE_NETWORK = new CacheControl.Builder().noStore().build();

    /**
     * Joins the map into key=value pairs separated by "&", in the map's iteration order, with each
     * value written as its toString text. The result is sent under a JSON media type. Example: a
     * map with a=1 and b=x gives "a=1&b=x".
     */
    public static RequestBody creatrequestbody(Map<String, Object> map) {
        StringBuffer stringBuffer = new StringBuffer();
        //json格式申明
        MediaType JSON = MediaType.parse("application/json; charset=GB2312");

        for (String key : map.keySet()) {
            stringBuffer.append(key + "=" + map.get(key) + "&");
        }
        String s1 = stringBuffer.toString();
        // Drops the trailing "&". Math.max keeps an empty map from calling substring(0, -1), so an
        // empty map yields an empty body.
        String substring = s1.substring(0, Math.max(0, s1.length() - 1));

        System.out.println(substring + "************");

        // OkHttp encodes the string to bytes with the charset named in this media type, so the
        // body bytes are GB2312, not UTF-8.
        return RequestBody.create(JSON, substring);
    }



    /** The answer's JSON envelope, or null when the body is none (an error page, an empty body). */
    private static JSONObject envelope(Response response) throws IOException {
        // string() reads the whole body and closes it, so the body can be consumed only once per
        // response. Text that fastjson cannot parse throws a RuntimeException, which is turned
        // into null here.
        try {
            return JSON.parseObject(response.body().string());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 服务请求方式，post
     *
     * @param act
     * @param handler
     * @param dialog
     * @param body    参数封装
     * @param url     请求地址
     */
    public static void postdata(Activity act, final Handler handler,
                                final PromptDialog dialog, RequestBody body,
                                String url) {
        //创建okHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        // HOST is prefixed to url, so callers pass only the path. FORCE_NETWORK bypasses any
        // response cache, and the stored session cookie is attached to every request.
        Request request = new Request.Builder()
                .url(UrlTools.HOST + url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .post(body)
                .addHeader("Cookie", UrlTools.Cookie)
                .build();
        //创建一个Call对象
        Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // dialog may be null, as when checkversion calls this. Dismissal is posted to the
                // UI thread because OkHttp calls back on its own worker thread.
                if (dialog != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                Message message = new Message();
                message.what = 999;
                // 999 carries no bundle, so handlers can only tell a failure apart by this code.
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (dialog != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                //头文件中获取Cookie信息
                String cookie = response.header("Set-Cookie", "00");
                // header returns "00" when there is no Set-Cookie, and that value acts as a
                // sentinel. Otherwise only the text before the first ";" is kept, dropping
                // attributes: "sid=abc; Path=/" stores "sid=abc".
                if (!cookie.equals("00")) {
                    UrlTools.Cookie = cookie.split(";")[0];
                }

                // A null envelope is reported as 999, the same code as a network failure, so the
                // caller cannot tell the two apart.
                JSONObject jsonObject = envelope(response);
                if (jsonObject == null) {
                    handler.sendEmptyMessage(999);
                    return;
                }
                // If ResultType is missing this is null, and the call falls to the -1 branch
                // below.
                String resultType = jsonObject.getString("ResultType");
                //提示信息字符串
                String msg = "";
                //根据当前语言，产生不同的msg字符串
                Object language = new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage);
                // The language comes from SharedPreferences, falling back to
                // TKSApplication.defaultLanguage. Any value other than "Cn" or "En" leaves msg as
                // an empty string.
                if("Cn".equals(language.toString())){
                    msg = jsonObject.getString("CnMessage");
                }else if("En".equals(language.toString())){
                    msg = jsonObject.getString("EnMessage");
                }
                if ("Success".equals(resultType)) {
                    //业务返回数据部分
                    String data = jsonObject.getString("Data");
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data);
                    bundle.putString("msg", msg);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    //业务返回异常
                    Message message = new Message();
                    // -1 marks a business failure from the server, and only the localized message
                    // is passed on, under "error".
                    message.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("error", msg);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 服务请求方式，get
     *
     * @param act
     * @param handler
     * @param dialog
     * @param url
     */
    public static void getdata(Activity act, final Handler handler,
                               final PromptDialog dialog, String url) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        // Builds the same request as postdata, with HOST prefix, no cache and the session cookie,
        // but as a GET with no body.
        Request request = new Request.Builder()
                .url(UrlTools.HOST + url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .addHeader("Cookie", UrlTools.Cookie)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (dialog != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                Message message = new Message();
                message.what = 999;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (dialog != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }

                //头文件中获取Cookie信息
                String cookie = response.header("Set-Cookie", "00");
                // The cookie is captured exactly as in postdata, so a GET can also start or
                // replace the shared session.
                if (!cookie.equals("00")) {
                    UrlTools.Cookie = cookie.split(";")[0];
                }
                // From here the handling mirrors postdata step for step: 999 for an unreadable
                // envelope, then 0 or -1 by ResultType.
                JSONObject jsonObject = envelope(response);
                if (jsonObject == null) {
                    handler.sendEmptyMessage(999);
                    return;
                }
                String resultType = jsonObject.getString("ResultType");
                //提示信息字符串
                String msg = "";
                Object language = new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage);
                if("Cn".equals(language.toString())){
                    msg = jsonObject.getString("CnMessage");
                }else if("En".equals(language.toString())){
                    msg = jsonObject.getString("EnMessage");
                }
                if ("Success".equals(resultType)) {
                    String data = jsonObject.getString("Data");
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data);
                    bundle.putString("msg", msg);
                    message.setData(bundle);
                    handler.sendMessage(message);

                } else {
                    Message message = new Message();
                    message.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("error", msg);
                    message.setData(bundle);
                    handler.sendMessage(message);

                }
            }
        });
    }

    /**
     * 文件上传
     *
     * @param act
     * @param handler
     * @param dialog
     * @param url
     * @param filePath 文件路径
     * @param fileName 文件名
     * @param items    参数
     * @param filetype 文件上传时文件类型
     */
    public static void uploadFile(Activity act, final Handler handler,
                                  final PromptDialog dialog, String url,
                                  List<String> filePath, List<String> fileName,
                                  List<String> items, List<String> filetype,String userId,String OrganizationId,String OrganizationName) {

        //创建okHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(120, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        // items is sent as List.toString, so ["a","b"] becomes "[a, b]". The "filetype" text field
        // is always "jcwj"; the filetype list is used instead to tag each file part below.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("items", items.toString())
                .addFormDataPart("filetype", "jcwj")
                .addFormDataPart("userId",userId)
                .addFormDataPart("OrganizationId",OrganizationId)
                .addFormDataPart("OrganizationName",OrganizationName);
        // The three lists must be the same length. On a mismatch the dialog shows a notice and the
        // method returns, sending no request and no handler message, so this path needs a non-null
        // dialog.
        if (fileName.size() != filePath.size() || filePath.size() != filetype.size()) {
            dialog.showInfo("图片路径与名城数量不正确");
            return;
        }
        // Empty lists skip this loop, and the form is then sent with only the text fields.
        if (fileName.size() > 0 && filePath.size() > 0 && filetype.size() > 0) {
            for (int i = 0; i < fileName.size(); i++) {
                String fileName_ = fileName.get(i);
                String filePath_ = filePath.get(i);

                // Every file goes under the field name "file", with an upload filename of the form
                // name#type, so "photo" and "jpg" give "photo#jpg". The file is read only when the
                // body is written during the call.
                multipartBodyBuilder.addFormDataPart("file", fileName_ + '#' + filetype.get(i), RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath_)));
            }
        }
        MultipartBody multipartBody = multipartBodyBuilder.build();
        // Unlike postdata and getdata, url is used as given with no HOST prefix, and no Cookie
        // header is sent or stored.
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        //创建一个Call对象
        Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (dialog != null) {

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                Message message = new Message();
                message.what = 999;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (dialog != null) {

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
                Message message = new Message();
                // Any non-2xx status is reported as 999, like a network failure, but it still
                // carries the raw body under "result" with no envelope parsing.
                message.what = response.isSuccessful() ? 0 : 999;
                Bundle bundle = new Bundle();
                bundle.putString("result", response.body().string());
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }
}
