/*
 * Base screen that switches the app's resources to the saved language before any subclass builds
 * its views.
 */
package com.pelrifen.ocensmartplan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.LanguageUtil;
import com.pelrifen.ocensmartplan.utils.SPUtil;

/**
 * 页面基类：页面创建前应用保存的语言
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate and before subclasses call setContentView, so
        // inflated layouts and strings use the saved language. With nothing saved,
        // TKSApplication.defaultLanguage applies.
        String language = new SPUtil(this).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
        LanguageUtil.initAppLanguage(this, language);
        super.onCreate(savedInstanceState);
    }
}
