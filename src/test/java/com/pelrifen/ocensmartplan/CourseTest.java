/*
 * Robolectric tests of a training's screens, run against the local test server. They cover the
 * course list with its states and times, the training info page, the certificate request, and the
 * video course screen with its introduction, course list and progress tabs. Helpers seed watched
 * seconds on the server, log in, open a training from the home list and a course from that
 * training. They then do what a phone's video surface and player would, so playback can be checked
 * against the saved time. Network type and the mobileNet preference decide whether another course
 * may start.
 */
package com.pelrifen.ocensmartplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSONObject;
import com.pelrifen.ocensmartplan.activity.CourseActivity;
import com.pelrifen.ocensmartplan.activity.MainActivity;
import com.pelrifen.ocensmartplan.activity.TrainInfoActivity;
import com.pelrifen.ocensmartplan.activity.VideoCourseMainActivity;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** A training's courses, its info, the video course and its three tabs. */
public class CourseTest extends AppTestBase {

    /**
     * Robolectric's MediaPlayer knows no media by itself: every source is a 90 s video that, as over a network,
     * takes 100 ms to prepare, so no player is prepared before the test has shown the video's surface.
     */
    @org.junit.Before
    public void knowTheVideos() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 100));
    }

    /**
     * Sets the seconds watched for course courseId in training trainningId, inside the server's
     * record of the demo user, and creates the training's map on first use. For example,
     * progress("1", "12", 30) makes course 12 of training 1 resume at 30 s.
     */
    private void progress(String trainningId, String courseId, int seconds) {
        JSONObject progress = backend.users.get("demo@example.com").getJSONObject("progress");
        if (!progress.containsKey(trainningId)) {
            progress.put(trainningId, new JSONObject());
        }
        progress.getJSONObject(trainningId).put(courseId, seconds);
    }

    private CourseActivity training(int position) {
        MainActivity main = login();
        // The home list lives in the first child fragment of the main screen's first fragment. It
        // holds two trainings once loaded, and position picks which one to open.
        View home = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        clickItem(list, position);
        return next(main, CourseActivity.class);
    }

    private VideoCourseMainActivity video(CourseActivity course, int position) throws Exception {
        RecyclerView list = course.findViewById(R.id.recyclerview);
        // Waits until the list has that position, then clicks it and starts the video screen as
        // Android would. Finally it makes the surface available so that the player prepares.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        clickItem(list, position);
        VideoCourseMainActivity video = next(course, VideoCourseMainActivity.class);
        showSurface(video);
        return video;
    }

    /** What a phone's TextureView does once the player shows: the player's media system prepares. */
    private static void showSurface(VideoCourseMainActivity video) {
        // mediaInterface exists only some time after setup, so it is polled. SAVED_SURFACE is
        // static and may still hold a texture from an earlier screen, so it is cleared before a
        // new texture is offered.
        waitFor(() -> video.video.mediaInterface != null);
        cn.jzvd.JZMediaInterface.SAVED_SURFACE = null;
        video.video.mediaInterface.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 160, 90);
    }

    /** What a phone's player sends at its first frame once prepared: the player then stands at the saved time. */
    private static void assertPlaysFrom(VideoCourseMainActivity video, int seconds) {
        waitFor(() -> video.video.state == Jzvd.STATE_PREPARED);
        video.video.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The position must land within one second of the saved time. For example, 30 s must give
        // 30000 to 30999 ms.
        waitFor(() -> video.video.mediaInterface.getCurrentPosition() >= seconds * 1000);
        assertTrue(video.video.mediaInterface.getCurrentPosition() < seconds * 1000 + 1000);
    }

    /**
     * Gives the first network only the given transport, so the app sees Wi-Fi or cellular as the
     * test needs.
     */
    private static void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getAllNetworks()[0], capabilities);
    }

    @Test
    public void courseListShowsCoursesAndOpensTrainingInfo() {
        // With 60 s saved for course 11, the first row reads Finished. Course 12 lasts 90 s, shown
        // as 01:30.
        progress("1", "11", 60);
        CourseActivity course = training(0);
        assertEquals("Ship Safety Basics", text(course, R.id.trainname));
        RecyclerView list = course.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Finished", text(item(list, 0), R.id.state));
        assertEquals("In progress", text(item(list, 1), R.id.state));
        assertEquals("01:30", text(item(list, 1), R.id.subtitle));
        assertEquals("Life-saving appliances", text(item(list, 1), R.id.title));
        course.findViewById(R.id.bt1).performClick();
        TrainInfoActivity info = next(course, TrainInfoActivity.class);
        assertEquals("Ship Safety Basics", text(info, R.id.trainname));
        assertEquals("The basics of everyday safety on board.", text(info, R.id.introduce));
        assertEquals("Finish every compulsory course.", text(info, R.id.demand));
    }

    @Test
    public void certificateIsRefusedUntilCompulsoryCoursesAreFinished() {
        // With only course 11 watched, the request is refused. Once course 12 reaches its full 90
        // s, the certificate is granted, and the server stores its picture path under training
        // "1".
        progress("1", "11", 60);
        CourseActivity course = training(0);
        course.findViewById(R.id.bt2).performClick();
        waitForText(course, "Not all compulsory courses are finished");
        progress("1", "12", 90);
        course.findViewById(R.id.bt2).performClick();
        waitForText(course, "Certificate granted");
        assertEquals("/files/certificate.png", backend.users.get("demo@example.com").getJSONObject("finished").getString("1"));
    }

    @Test
    public void videoCoursePlaysFromTheSavedTimeAndBackSavesTheSeekBarTime() throws Exception {
        progress("1", "12", 30);
        CourseActivity course = training(0);
        VideoCourseMainActivity video = video(course, 1);
        assertEquals("Life-saving appliances", text(video, R.id.title));
        waitFor(() -> video.video.jzDataSource != null);
        assertEquals(UrlTools.HOST + "/files/course.mp4", video.video.jzDataSource.getCurrentUrl().toString());
        assertPlaysFrom(video, 30);
        ViewGroup tabs = video.findViewById(R.id.tablayout);
        assertEquals("Courses", ((TextView) tabs.getChildAt(1)).getText().toString());
        // On the 90 s video, seek bar progress 50 is 45 s (50 × 90 / 100). The course item takes
        // that value at once, and the back button saves it to the server.
        video.video.progressBar.setProgress(50);
        assertEquals(45, video.courseItem.getStudy_Time());
        video.findViewById(R.id.backbt).performClick();
        waitFor(video::isFinishing);
        assertEquals(45, backend.users.get("demo@example.com").getJSONObject("progress").getJSONObject("1").getIntValue("12"));

        // Reopening the course and moving to 80 gives 72 s (80 × 90 / 100). System back finishes
        // the screen at once, while the save reaches the server later, so the test waits for it.
        VideoCourseMainActivity again = video(course, 1);
        again.video.progressBar.setProgress(80);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        waitFor(() -> backend.users.get("demo@example.com").getJSONObject("progress").getJSONObject("1").getIntValue("12") == 72);
    }

    @Test
    public void courseScreenLeftBeforeTheServerFailsShowsNeterror() throws Exception {
        CourseActivity course = training(0);
        RecyclerView list = course.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        clickItem(list, 0);
        Intent intent = shadowOf(course).getNextStartedActivity();
        VideoCourseMainActivity video;
        // A server that never answers keeps the screen's requests open while the screen is paused,
        // stopped and destroyed. Closing the socket at the end of the try block then fails those
        // requests, and the test expects the network error text in exactly two views.
        try (ServerSocket silent = silentHost()) {
            ActivityController<VideoCourseMainActivity> screen = Robolectric.buildActivity(VideoCourseMainActivity.class, intent).setup();
            video = screen.get();
            screen.pause().stop().destroy();
        }
        waitFor(() -> count(video.getWindow().getDecorView(), video.getString(R.string.neterror)) == 2);
    }

    @Test
    public void introductionTabShowsTheTrainingAndItsCounts() throws Exception {
        VideoCourseMainActivity video = video(training(0), 0);
        waitFor(() -> !text(video, R.id.mustcount).isEmpty());
        // The title is read inside the fragment because the screen's own title view shows the
        // course name.
        assertEquals("Ship Safety Basics", text(video.findViewById(R.id.fragment), R.id.title));
        assertEquals("The steps of a fire drill on board.", text(video, R.id.introduce));
        assertEquals("Finish every compulsory course.", text(video, R.id.finishrequir));
        // The counts and totals are checked as shown: 2 compulsory courses totalling 150, and 1
        // optional course totalling 120.
        assertEquals("2", text(video, R.id.mustcount));
        assertEquals("150", text(video, R.id.musttime));
        assertEquals("1", text(video, R.id.optioncount));
        assertEquals("120", text(video, R.id.optiontime));
    }

    @Test
    public void courseListTabMarksProgressAndPlaysAnotherOnlyWhereAllowed() throws Exception {
        progress("1", "11", 60);
        progress("1", "12", 30);
        // Wi-Fi comes first, so the list tab is opened while playing another course is allowed.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        VideoCourseMainActivity video = video(training(0), 1);
        ViewGroup tabs = video.findViewById(R.id.tablayout);
        tabs.getChildAt(1).performClick();
        waitFor(() -> video.findViewById(R.id.fragment).findViewById(R.id.recyclerview) != null);
        RecyclerView list = video.findViewById(R.id.fragment).findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 shows its image, while row 2 keeps its space with INVISIBLE. The current row 1 is
        // red and shows watched over total time, 00:30/01:30.
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.img).getVisibility());
        assertEquals("00:30/01:30", text(item(list, 1), R.id.time));
        assertEquals(Color.RED, ((TextView) item(list, 1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, item(list, 2).findViewById(R.id.img).getVisibility());

        // Seeking to 50 updates the current row to 00:45 at once, before anything is saved.
        video.video.progressBar.setProgress(50);
        assertEquals("00:45/01:30", text(item(list, 1), R.id.time));
        // On cellular with mobileNet unset, tapping another course shows the showinfo toast
        // instead of playing. The 45 s reached is still saved to the server.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        item(list, 2).performClick();
        assertEquals(video.getString(R.string.showinfo), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.users.get("demo@example.com").getJSONObject("progress").getJSONObject("1").getIntValue("12") == 45);

        // With mobileNet true, tapping a course plays it over cellular without a toast, here
        // course 0 from its saved 60 s.
        new SPUtil(video).put("mobileNet", true);
        ShadowToast.reset();
        item(list, 0).performClick();
        showSurface(video);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertPlaysFrom(video, 60);
    }

    @Test
    public void progressTabShowsPercentagesAndZeroWithoutCourses() throws Exception {
        progress("1", "11", 60);
        VideoCourseMainActivity video = video(training(0), 0);
        ((ViewGroup) video.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        waitFor(() -> video.findViewById(R.id.majortext) != null && !text(video, R.id.majortext).isEmpty());
        // With course 11 at 60 s, the compulsory part of training 1 reads 50.0%, and its unstarted
        // optional part reads 0.0%.
        assertEquals("Learned 50.0%", text(video, R.id.majortext));
        assertEquals("Learned 0.0%", text(video, R.id.optiontext));

        progress("2", "21", 75);
        VideoCourseMainActivity port = video(training(1), 0);
        ((ViewGroup) port.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        waitFor(() -> port.findViewById(R.id.majortext) != null && !text(port, R.id.majortext).isEmpty());
        // Training 2, with course 21 at 75 s, also reads 50.0%. Its optional part shows "0%"
        // without decimals, the form this tab uses when a training has no optional courses.
        assertEquals("Learned 50.0%", text(port, R.id.majortext));
        assertEquals("Learned 0%", text(port, R.id.optiontext));
    }
}
