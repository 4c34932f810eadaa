/*
 * Tests TKSApplication's static time and network helpers and OKHttpService's request calls against
 * a local backend, with Robolectric supplying the Android framework. OKHttpService reports each
 * call by posting a Message to the shared main-looper handler. The handler copies each one into
 * the messages list, and answer() waits for the oldest and removes it, so replies must be checked
 * in the order the calls were made. Preferences written through SPUtil beforehand, such as the
 * language and the mobileNet switch, change what later calls send or allow.
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrifen.ocensmartplan.utils.OKHttpService;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okio.Buffer;

/** The application's helpers and OKHttpService. */
public class HelpersTest extends AppTestBase {
    /**
     * Holds a copy of every reply in arrival order; tests take them first-in first-out through
     * answer().
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so OKHttpService's replies are handled there and not on the
     * network thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain takes a copy because the looper recycles the original after
            // handleMessage returns, which would clear its what and data.
            messages.add(Message.obtain(msg));
        }
    };

    /**
     * Waits until at least one reply has arrived, then returns the oldest; removing index 0 keeps
     * replies paired with requests in call order.
     */
    private Message answer() {
        waitFor(() -> !messages.isEmpty());
        return messages.remove(0);
    }

    @Test
    public void mainPrintsSixHundredSecondsAsTenMinutesAndTimesConvert() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            TKSApplication.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("10:00", printed.toString().trim());
        // 65 seconds is 1 minute 5 seconds, each padded to two digits: 01:05.
        assertEquals("01:05", TKSApplication.Second2HMSStr(65));
        // 3661000 ms is 3661 s, that is 61 minutes and 1 second; minutes are not folded into
        // hours, giving 61:01.
        assertEquals("61:01", TKSApplication.MSecond2HMSStr(3661000));
        // 1 × 3600 + 2 × 60 + 3 = 3723 seconds.
        assertEquals(3723, TKSApplication.HMSStr2Second("01:02:03"));
        // A null argument gives 0 instead of throwing.
        assertEquals(0, TKSApplication.getRingDuring(null));
    }

    @Test
    public void networkChecksAndVideoRuleFollowTheTransport() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the first known network as cellular through the connectivity shadow, so the
        // transport checks below see a mobile connection.
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getAllNetworks()[0], cellular);
        assertTrue(TKSApplication.isNetworkConnected());
        assertTrue(TKSApplication.isMobileConnected());
        assertFalse(TKSApplication.isWiFiConnected());
        Context context = RuntimeEnvironment.getApplication();
        // On mobile data, video stays off until the mobileNet preference is set to true.
        assertFalse(TKSApplication.canPlayVideo(context));
        new SPUtil(context).put("mobileNet", true);
        assertTrue(TKSApplication.canPlayVideo(context));

        // Switching the active network info to the Wi-Fi entry flips both checks, so they follow
        // the active network.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        assertFalse(TKSApplication.isMobileConnected());
        assertTrue(TKSApplication.isWiFiConnected());
    }

    @Test
    public void getAndPostReadTheEnvelopeKeepTheCookieAndSpeakTheSetLanguage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A what of 0 marks a successful envelope, and the data comes back as a JSON string under
        // the result key.
        OKHttpService.getdata(activity, handler, null, UrlTools.NATIONLIST + "sing");
        Message nations = answer();
        assertEquals(0, nations.what);
        assertEquals("[{\"Country_Code\":\"SG\",\"Country_Id\":\"5\",\"Country_Name\":\"Singapore\"}]", nations.getData().getString("result"));

        // Before login, the certificate list is refused and the server's text is put under the
        // error key.
        OKHttpService.getdata(activity, handler, null, UrlTools.CERTIFICATELIST);
        assertEquals("Please log in first", answer().getData().getString("error"));

        // With Cn stored before the call, the login reply's msg comes back in Chinese.
        new SPUtil(activity).put("language", "Cn");
        OKHttpService.postdata(activity, handler, null, new FormBody.Builder()
                .add("email", "demo@example.com").add("password", "123456").build(), UrlTools.LOGIN);
        Message login = answer();
        assertEquals("登录成功", login.getData().getString("msg"));
        // A successful login keeps the session cookie in UrlTools.Cookie for later requests, which
        // is why the certificate list now succeeds.
        assertTrue(UrlTools.Cookie.startsWith("SESSION="));
        OKHttpService.getdata(activity, handler, null, UrlTools.CERTIFICATELIST);
        assertEquals(0, answer().what);

        // A page that is not the JSON envelope yields what 999, the same code a failed connection
        // gives below.
        OKHttpService.getdata(activity, handler, null, "/Readme.html");
        assertEquals(999, answer().what);

        backend.stop();
        OKHttpService.getdata(activity, handler, null, UrlTools.UNITINFO);
        assertEquals(999, answer().what);
    }

    @Test
    public void uploadFileSendsAMultipartFormWithTheFiles() throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler records the Content-Type header and
        // the raw body of each upload, then answers with "stored".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            File file = File.createTempFile("photo", ".txt");
            Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The four lists run in parallel, one entry per file. The sent filename is the name
            // and the extension joined by #, and the last argument travels as the userId form
            // field.
            OKHttpService.uploadFile(activity, handler, null, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload",
                    Arrays.asList(file.getPath()), Arrays.asList("photo"), Arrays.asList("a"), Arrays.asList("jpg"), "7", "9", "Port");
            assertEquals("stored", answer().getData().getString("result"));
            String request = received.get(0);
            assertTrue(request.startsWith("multipart/form-data"));
            assertTrue(request.contains("name=\"file\"; filename=\"photo#jpg\"") && request.contains("file-content"));
            assertTrue(request.contains("name=\"userId\"") && request.contains("Port"));
        } finally {
            // A zero delay frees the port at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void creatrequestbodyJoinsTheParameters() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded body is predictable: key=value pairs
        // a then b, joined by &.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", "x");
        Buffer buffer = new Buffer();
        OKHttpService.creatrequestbody(map).writeTo(buffer);
        assertEquals("a=1&b=x", buffer.readUtf8());
    }
}
