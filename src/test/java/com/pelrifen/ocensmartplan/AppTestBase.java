package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrifen.ocensmartplan.activity.LoginActivity;
import com.pelrifen.ocensmartplan.activity.MainActivity;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in on a free loopback port and points UrlTools.HOST at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, Paths.get("stubs/backend"));
        backend.start();
        UrlTools.HOST = "http://127.0.0.1:" + backend.port();
        UrlTools.Cookie = "";
        backend.version = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs the demo user in through the login screen's auto-login and opens the main screen. */
    protected MainActivity login() {
        SPUtil sp = new SPUtil(RuntimeEnvironment.getApplication());
        sp.put("Email", "demo@example.com");
        sp.put("Password", "123456");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(loginActivity::isFinishing);
        return next(loginActivity, MainActivity.class);
    }

    /** Taps item i of a list. */
    protected static void clickItem(RecyclerView list, int i) {
        item(list, i).performClick();
    }

    /** The view of item i of a list, laying the list out first as a frame would. */
    protected static View item(RecyclerView list, int i) {
        layout(list);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Waits for a text to show on the activity's screen, messages included, and returns its view. */
    protected static TextView waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The text of the TextView with the given id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Points UrlTools.HOST at a loopback server that answers nothing: requests stay open until it is closed. */
    protected static ServerSocket silentHost() throws IOException {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        UrlTools.HOST = "http://127.0.0.1:" + silent.getLocalPort();
        return silent;
    }

    /** How many views under root show the given text. */
    protected static int count(View root, String text) {
        int found = root instanceof TextView && ((TextView) root).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found += count(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    /** The shown view whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
