/*
 * Checks that on first start the login screen stores the phone's language in the language
 * preference and picks the matching title image. The default configuration gives En and the
 * English title, and the zh qualifier gives Cn and the other title.
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.pelrifen.ocensmartplan.activity.LoginActivity;
import com.pelrifen.ocensmartplan.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends AppTestBase {
    @Test
    public void englishPhoneStoresEnAndShowsTheEnglishTitle() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("En", new SPUtil(activity).getSharedPreference("language", "").toString());
        ImageView title = activity.findViewById(R.id.logintitle);
        // The drawable's shadow tells which resource it was created from, since the images
        // themselves are not compared.
        assertEquals(R.mipmap.login_title_en, shadowOf(title.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chinesePhoneStoresCnAndShowsTheChineseTitle() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Cn", new SPUtil(activity).getSharedPreference("language", "").toString());
        ImageView title = activity.findViewById(R.id.logintitle);
        assertEquals(R.mipmap.login_title, shadowOf(title.getDrawable()).getCreatedFromResId());
    }
}
