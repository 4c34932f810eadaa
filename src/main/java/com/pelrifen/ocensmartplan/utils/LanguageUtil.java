/*
 * Switches the resources of the given context between simplified Chinese and English.
 */
package com.pelrifen.ocensmartplan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 应用语言设置
 */
public class LanguageUtil {
    //language: "Cn" 中文, "En" 英文
    public static void initAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Only the exact string "Cn" selects Chinese. Anything else, null included, gives English.
        config.setLocale("Cn".equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        // Updates the resources in place, so later lookups through this same context return the
        // new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
