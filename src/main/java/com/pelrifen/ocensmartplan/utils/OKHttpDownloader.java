/*
 * Downloads a URL asynchronously with OkHttp and saves the body to external storage under
 * Pictures/NOTC as name plus ".png". Progress and outcome go to the caller's Handler as Message
 * codes. Code 111 carries an int "pro" percentage after each chunk. Code 0 carries the saved
 * absolute path under "result". Code 404 carries the HTTP status message when the response is not
 * successful. Code 999 means a network failure or a read or write error. Every message is sent
 * from OkHttp's callback thread, so the Handler's looper decides where it is handled.
 */
package com.pelrifen.ocensmartplan.utils;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络文件下载工具类
 */

public class OKHttpDownloader {

    /**
     * Returns at once, because the request runs on OkHttp's dispatcher, and a new OkHttpClient is
     * built for each call. The ".png" suffix is appended whatever the content is, so downHandler
     * must expect a path ending in it.
     */
    public static void downloadFile(String url, final Handler downHandler,String name) {
        final Request request1 = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request1);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("myTag", "下载失败");
                // A failure with no HTTP response at all sends a bare 999 with no data bundle.
                downHandler.sendEmptyMessage(999);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("myTag", "下载完成");
                    // The body is read as a raw byte stream, so the file is written chunk by chunk
                    // and the whole body is never held in memory.
                    InputStream is = response.body().byteStream();
                    // mkdirs creates any missing parent folders, and its result is not checked
                    // before the file is created.
                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/NOTC";
                    File file1 = new File(savePath);
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }
                    File file = new File(file1, name+".png");
                    // Any file left from an earlier download with the same name is deleted before
                    // a fresh empty file is created.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        int len = 0;
                        byte data[] = new byte[2048];
                        // contentLength is -1 when the server sends no length, and the total > 0
                        // test below then reports a constant 0 percent.
                        long total = response.body().contentLength();
                        long sum = 0;
                        while ((len = is.read(data)) != -1) {
                            sum += len;
                            os.write(data, 0, len);
                            // One progress message is sent per read of up to 2048 bytes, so a
                            // large file produces many messages.
                            Message message1 = new Message();
                            message1.what = 111;
                            Bundle bundle1 = new Bundle();
                            // Float math avoids integer division, which would stay at 0 until the
                            // end. For example, total 10000 and sum 4096 give 0.4096 * 100 =
                            // 40.96, which is cast to 40.
                            bundle1.putInt("pro", total > 0 ? (int) (sum * 1.0f / total * 100) : 0);
                            message1.setData(bundle1);
                            downHandler.sendMessage(message1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 999;
                        downHandler.sendMessage(message);
                        // On an exception the caller gets only 999 and no success message, and the
                        // finally block still closes both streams.
                        return;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // This point is reached only when the copy loop has finished without an
                    // exception.
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", file.getAbsolutePath());
                    message.setData(bundle);
                    downHandler.sendMessage(message);
                    Log.i("myTag", "下载成功");
                } else {
                    Message message = new Message();
                    message.what = 404;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response.message());
                    message.setData(bundle);
                    downHandler.sendMessage(message);
                    // Only this branch closes the response explicitly; the success path closes the
                    // body's stream in finally.
                    response.close();
                }
            }
        });
    }
}
