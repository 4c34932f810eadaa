/*
 * Checks the update dialog the main screen raises after login, by setting the version record the
 * backend returns before logging in. publish() builds that record from a version and a must flag,
 * with a fixed download path and update text. A newer version shows the dialog, with the ignore
 * button hidden when must is 1. An older version shows no dialog, and with nothing published a
 * Chinese message appears instead.
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelrifen.ocensmartplan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The update check that the main screen starts. */
public class UpdateTest extends AppTestBase {

    /**
     * Tests call this before login() so the main screen's check reads the new record.
     */
    private void publish(String version, String must) {
        backend.version = JSON.parseObject("{\"AndroidVersion\":\"" + version + "\",\"AndroidMust\":\"" + must
                + "\",\"ApkUrl\":\"/files/app.apk\",\"UpdateContent\":\"Faster videos\"}");
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsTheDownload() {
        publish("9", "1");
        MainActivity main = login();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster videos", ((TextView) dialog.findViewById(R.id.updatecontent)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ignore).getVisibility());
        // Tapping update shows the progress bar; once the APK has downloaded, an install view
        // intent goes out through the app's FileProvider with read permission granted.
        dialog.findViewById(R.id.update).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressbar).getVisibility());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pelrifen.ocensmartplan.FileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void optionalUpdateCanBeClosedAndNoNewerVersionShowsNothing() {
        publish("9", "0");
        login();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ignore).getVisibility());
        dialog.findViewById(R.id.ignore).performClick();
        assertTrue(!dialog.isShowing());

        // Resetting clears the first login's dialog, so the later null check sees only the second
        // login.
        ShadowDialog.reset();
        publish("8", "0");
        login();
        // There is no dialog to wait for, so the test waits 1.5 seconds for the reply to arrive
        // before checking that none appeared.
        long answered = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noPublishedVersionSaysItIsTheNewest() {
        MainActivity main = login();
        waitForText(main, "当前已是最新版本");
    }
}
