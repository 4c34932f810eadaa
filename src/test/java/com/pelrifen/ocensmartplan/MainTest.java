/*
 * Drives the logged-in main screen through Robolectric: its bottom navigation tabs, the lists and
 * banners they load from the test backend, and the activities they start. Most tests call login()
 * and then switch tabs with tab(), which selects a menu item, runs the main looper and returns the
 * fragment the navigation host shows. Before login, studied() edits the user's record in the
 * backend's users map, adding progress and optionally a certificate, so the certificate and mine
 * tabs have data. Started activities are checked through the activity shadow's intent queue or
 * built with next().
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrifen.ocensmartplan.activity.AboutActivity;
import com.pelrifen.ocensmartplan.activity.CourseActivity;
import com.pelrifen.ocensmartplan.activity.FeedBackActivity;
import com.pelrifen.ocensmartplan.activity.LoginActivity;
import com.pelrifen.ocensmartplan.activity.MainActivity;
import com.pelrifen.ocensmartplan.activity.ModifyPwdActivity;
import com.pelrifen.ocensmartplan.activity.NewsDetailsActivity;
import com.pelrifen.ocensmartplan.activity.SetActivity;
import com.pelrifen.ocensmartplan.fragment.home.HomeFragment;
import com.pelrifen.ocensmartplan.fragment.news.NewsFragment;
import com.pelrifen.ocensmartplan.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** The main screen, its tabs and what they open. */
public class MainTest extends AppTestBase {

    /**
     * Selecting the item only queues the navigation; idling the main looper runs the fragment
     * transaction before the host is asked for its primary fragment.
     */
    private static Fragment tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Tests call this before login() so the tabs load the changed record. Training 1 gets 5400
     * seconds under key 11 and any other training under key 21. With certificate set, the training
     * is also marked finished with the certificate image path.
     */
    private void studied(String trainningId, boolean certificate) {
        com.alibaba.fastjson.JSONObject user = backend.users.get("demo@example.com");
        com.alibaba.fastjson.JSONObject progress = new com.alibaba.fastjson.JSONObject();
        progress.put(trainningId.equals("1") ? "11" : "21", 5400);
        user.getJSONObject("progress").put(trainningId, progress);
        if (certificate) {
            user.getJSONObject("finished").put(trainningId, "/files/certificate.png");
        }
    }

    @Test
    public void mainScreenHasFourTabsAndBackAsksFirst() {
        MainActivity main = login();
        assertEquals(4, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        assertTrue(tab(main, R.id.navigation_home) instanceof HomeFragment);
        assertTrue(tab(main, R.id.navigation_news) instanceof NewsFragment);
        // Back does not leave at once: it raises a confirmation, and the activity finishes only
        // after OK.
        main.onBackPressed();
        waitForText(main, main.getString(R.string.confirmlogout));
        assertFalse(main.isFinishing());
        findText(main.getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTrainingsAndTheBannerOpensAbout() {
        MainActivity main = login();
        View home = tab(main, R.id.navigation_home).getView();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the test waits for both trainings before reading a
        // row.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View item = item(list, 0);
        assertEquals("Ship Safety Basics", text(item, R.id.title));
        // The expected subtitle keeps five spaces between the lesson count and the learner count.
        assertEquals("3 lessons     0 learners", text(item, R.id.subtitle));
        assertEquals("In progress", text(item, R.id.state));
        item.performClick();
        // The shadow records the started intent instead of launching CourseActivity.
        assertEquals(CourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View banner = home.findViewById(R.id.banner);
        // The banner's first child is its page container, filled once the banner loads; the second
        // page opens the About screen.
        waitFor(() -> findViewPager(banner).getChildCount() == 2);
        findViewPager(banner).getChildAt(1).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("Port Safety Academy", text(about, R.id.unittitle));
        assertEquals("The academy runs the port operation safety courses.", text(about, R.id.content));
    }

    @Test
    public void tabsLeftBeforeTheServerFailsShowNeterror() throws Exception {
        MainActivity main = login();
        // Both tabs are opened while the socket from silentHost() is held, and it is closed before
        // the check; each tab must then show the neterror text once, which gives a count of 2.
        try (ServerSocket silent = silentHost()) {
            tab(main, R.id.navigation_dashboard);
            tab(main, R.id.navigation_home);
        }
        waitFor(() -> count(main.getWindow().getDecorView(), main.getString(R.string.neterror)) == 2);
    }

    /**
     * Takes the banner's first child as the ViewGroup holding its pages; the home and certificate
     * banners are both read this way.
     */
    private static ViewGroup findViewPager(View banner) {
        return (ViewGroup) ((ViewGroup) banner).getChildAt(0);
    }

    @Test
    public void newsSearchesOnTheKeyboardActionAndOpensDetails() {
        MainActivity main = login();
        View news = tab(main, R.id.navigation_news).getView();
        RecyclerView list = news.findViewById(R.id.newlist);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        EditText search = news.findViewById(R.id.search);
        search.setText("safety");
        // The search runs on the keyboard's search action, and the list then narrows from two
        // items to one.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickItem(list, 0);
        NewsDetailsActivity details = next(main, NewsDetailsActivity.class);
        assertEquals("Port safety week", text(details, R.id.news_title));
        assertEquals("2026-04-12", text(details, R.id.news_date));
        assertEquals("Port safety week takes place next month.", text(details, R.id.news_content));
        assertEquals(View.GONE, details.findViewById(R.id.news_image).getVisibility());
    }

    @Test
    public void certificateDownloadsToPicturesAfterConfirmAndPermission() {
        // Training 2 has progress without a certificate and training 1 has one, so the pager holds
        // two pages; the page without a certificate carries the tag 999.
        studied("2", false);
        studied("1", true);
        // With the storage permission granted in advance, the download goes ahead straight after
        // OK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login();
        View certificates = tab(main, R.id.navigation_dashboard).getView();
        ViewGroup pager = findViewPager(certificates.findViewById(R.id.banner));
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals(999, pager.getChildAt(1).getTag());
        // Clicking the page without a certificate raises no download dialog.
        pager.getChildAt(1).performClick();
        assertTrue(findText(main.getWindow().getDecorView(), main.getString(R.string.downloadcert)) == null);
        pager.getChildAt(0).performClick();
        waitForText(main, main.getString(R.string.downloadcert));
        findText(main.getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
        waitForText(main, main.getString(R.string.downloadsuccess));
        // The file is named after the training title, under Pictures/NOTC in external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/NOTC/Ship Safety Basics.png");
        assertTrue(file.length() > 0);
    }

    /**
     * Starts a download from the first page and confirms it; each caller grants or refuses the
     * storage permission itself.
     */
    private static void download(MainActivity main, ViewGroup pager) {
        pager.getChildAt(0).performClick();
        findText(main.getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
    }

    @Test
    public void certificateDownloadThatBreaksOffOrCannotConnectShowsNeterrorOnly() throws Exception {
        studied("1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login();
        ViewGroup pager = findViewPager(tab(main, R.id.navigation_dashboard).getView().findViewById(R.id.banner));
        waitFor(() -> pager.getChildCount() == 1);
        try (ServerSocket server = silentHost()) {
            // Accepts one connection, reads the request and sends headers that promise 9999 bytes
            // but only four; closing the socket then cuts the body short.
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[8192]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\npart".getBytes());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            download(main, pager);
            waitForText(main, main.getString(R.string.neterror));
            // The short sleep and the extra second of idling give any late success message time to
            // appear, so the null check shows that none is shown.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(findText(main.getWindow().getDecorView(), main.getString(R.string.downloadsuccess)));
        }
        // Once the socket is closed, the second attempt cannot connect at all and must also report
        // neterror.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        download(main, pager);
        waitForText(main, main.getString(R.string.neterror));
    }

    @Test
    public void certificatesNameTheShownOneAndDownloadStopsWhenStorageIsRefused() {
        studied("1", true);
        studied("2", true);
        MainActivity main = login();
        View certificates = tab(main, R.id.navigation_dashboard).getView();
        ViewGroup pager = findViewPager(certificates.findViewById(R.id.banner));
        waitFor(() -> pager.getChildCount() == 2);
        // The caption follows the pager's current page: page 0 shows training 1's title, and
        // moving to page 1 shows training 2's.
        assertEquals("Ship Safety Basics", text(certificates, R.id.text));
        ((ViewPager) pager).setCurrentItem(1);
        assertEquals("Port Operations", text(certificates, R.id.text));
        download(main, pager);
        // Without a granted permission, the download asks for storage first; answering denied
        // shows downloaderror and writes no file.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitForText(main, main.getString(R.string.downloaderror));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/NOTC/Ship Safety Basics.png").exists());
    }

    @Test
    public void mineShowsTheUserAndTheLatestTraining() {
        studied("1", true);
        studied("2", false);
        MainActivity main = login();
        View mine = tab(main, R.id.navigation_notifications).getView();
        assertEquals("Demo welcome", text(mine, R.id.username));
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // The list holds one latest training; the count reads 1, and the time reads 1.50 h, since
        // 5400 seconds is 1.5 hours.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", text(mine, R.id.count));
        assertEquals("1.50 h", text(mine, R.id.time));
        clickItem(list, 0);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        mine.findViewById(R.id.setbt).performClick();
        // Settings is started for a result, which is how logout later closes the main screen.
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Opens settings from the mine tab and returns the SetActivity that next() builds from the
     * started intent.
     */
    private SetActivity settings(MainActivity main) {
        tab(main, R.id.navigation_notifications).getView().findViewById(R.id.setbt).performClick();
        return next(main, SetActivity.class);
    }

    @Test
    public void settingsSaveMobileDataAndSwitchTheLanguage() {
        MainActivity main = login();
        SetActivity set = settings(main);
        ((SwitchCompat) set.findViewById(R.id.switchbt)).setChecked(true);
        assertEquals(true, new SPUtil(set).getSharedPreference("mobileNet", false));

        set.findViewById(R.id.languageset).performClick();
        // Picking the Chinese entry stores Cn, finishes settings and restarts in a new, cleared
        // task, so the main screen is rebuilt in the new language.
        findText(set.getWindow().getDecorView(), "中文").performClick();
        assertEquals("Cn", new SPUtil(set).getSharedPreference("language", ""));
        assertTrue(set.isFinishing());
        Intent restart = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The rebuilt screen shows both the navigation titles and the training titles loaded from
        // the backend in Chinese.
        MainActivity chinese = org.robolectric.Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("首页", ((BottomNavigationView) chinese.findViewById(R.id.nav_view)).getMenu().getItem(0).getTitle().toString());
        RecyclerView list = tab(chinese, R.id.navigation_home).getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("船舶安全基础", text(item(list, 0), R.id.title));
    }

    @Test
    public void logoutForgetsTheAccountAndClosesTheMainScreen() {
        MainActivity main = login();
        tab(main, R.id.navigation_notifications).getView().findViewById(R.id.setbt).performClick();
        // The result request is taken from the shadow and its intent used to build SetActivity, so
        // that activity's result code can be passed back to the main screen.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        SetActivity set = org.robolectric.Robolectric.buildActivity(SetActivity.class, forResult.intent).setup().get();
        set.findViewById(R.id.logout).performClick();
        findText(set.getWindow().getDecorView(), set.getString(R.string.ok)).performClick();
        // Logout removes the saved Email and Password and starts LoginActivity.
        assertFalse(new SPUtil(set).contain("Email"));
        assertFalse(new SPUtil(set).contain("Password"));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // Delivering the settings result to the main screen makes it finish.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(set).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void modifyPasswordChecksTheOldAndNewOnesThenSaves() {
        MainActivity main = login();
        SetActivity set = settings(main);
        set.findViewById(R.id.modifypwd).performClick();
        ModifyPwdActivity modify = next(set, ModifyPwdActivity.class);
        EditText old = modify.findViewById(R.id.oldpwd);
        EditText fresh = modify.findViewById(R.id.newpwd);
        EditText confirm = modify.findViewById(R.id.confirmpwd);
        // Each submit checks one rule in turn: a wrong old password, then an empty new one, then a
        // confirmation that does not match; the activity finishes only when all pass.
        old.setText("bad");
        modify.findViewById(R.id.submitbt).performClick();
        waitForText(modify, modify.getString(R.string.pwderror));
        old.setText("123456");
        modify.findViewById(R.id.submitbt).performClick();
        waitForText(modify, modify.getString(R.string.emptypwd));
        fresh.setText("abcdef");
        confirm.setText("abcdeg");
        modify.findViewById(R.id.submitbt).performClick();
        waitForText(modify, modify.getString(R.string.newpwderror));
        confirm.setText("abcdef");
        modify.findViewById(R.id.submitbt).performClick();
        waitFor(modify::isFinishing);
        // The new password is saved both in the local preferences and on the backend's user
        // record.
        assertEquals("abcdef", new SPUtil(modify).getSharedPreference("Password", ""));
        assertEquals("abcdef", backend.users.get("demo@example.com").getString("Password"));
    }

    @Test
    public void feedbackIsSentOrRefusedWhenEmpty() {
        MainActivity main = login();
        SetActivity set = settings(main);
        set.findViewById(R.id.feek).performClick();
        FeedBackActivity feedback = next(set, FeedBackActivity.class);
        // An empty submit is refused with a message, and nothing is sent.
        feedback.findViewById(R.id.submitbt).performClick();
        waitForText(feedback, "The feedback must not be empty");
        ((EditText) feedback.findViewById(R.id.content)).setText("More videos please");
        feedback.findViewById(R.id.submitbt).performClick();
        waitFor(feedback::isFinishing);
        // The backend stores each piece of feedback prefixed with the user's email and a colon.
        assertEquals("demo@example.com: More videos please", backend.advices.get(0));
    }

    @Test
    public void aboutFromSettingsLoadsTheUnitInfo() {
        MainActivity main = login();
        SetActivity set = settings(main);
        set.findViewById(R.id.aboutus).performClick();
        AboutActivity about = next(set, AboutActivity.class);
        // The unit info loads asynchronously, so the test waits for the title; this route yields a
        // different unit title than the home banner's About page.
        waitFor(() -> "Ocean Training Centre".equals(text(about, R.id.unittitle)));
    }
}
