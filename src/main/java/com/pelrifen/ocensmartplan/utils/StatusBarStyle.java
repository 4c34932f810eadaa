/*
 * Makes the status bar icons dark so they stay visible over light title bars.
 */
package com.pelrifen.ocensmartplan.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏样式
 */
public class StatusBarStyle {
    //浅色标题栏上使用深色状态栏图标
    public static void statusBarLightMode(Activity activity) {
        // The light status bar flag exists only from API 23. Older systems keep their icons, and
        // the OR keeps any flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
