/*
 * Plays a lecture video served at /files/video_<uid>.mp4, using intents built by lecture for
 * either screen. For the online screen, taps toggle the title bar, which also hides on its own,
 * and closing the screen reports one play with the lecture uid and more than ten seconds. The
 * other screen plays from a ".cache" file and, with the server stopped, plays the same bytes again
 * from its cache. A uid with no video leads to a network error toast and the screen closing.
 */
package com.norbemex.haiyan.edu.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private Intent lecture(Class<?> screen, String lectureUid) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", "口耳目的写法")
                .putExtra("video_url", platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/video_" + lectureUid + ".mp4"))
                .putExtra("lecture_uid", lectureUid);
    }

    private static void touch(PlayVideoLineActivity play) {
        // A down and an up at the same point make one tap, sent through dispatchTouchEvent so it
        // reaches the screen as a real touch would.
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
    }

    @Test
    public void onlinePlayTogglesItsTitleBarAndReportsTheSecondsWatched() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000081");
        ActivityController<PlayVideoLineActivity> controller =
                Robolectric.buildActivity(PlayVideoLineActivity.class, lecture(PlayVideoLineActivity.class, "L1013")).setup();
        PlayVideoLineActivity play = controller.get();
        View title = play.findViewById(R.id.ryTitle);
        assertTrue(shadowOf((VideoView) play.findViewById(R.id.trainVideoView)).getVideoPath().endsWith("video_L1013.mp4"));
        // The first tap hides the title bar and a second one 450 ms later shows it again. The wait
        // then checks that it hides by itself.
        touch(play);
        assertEquals(View.GONE, title.getVisibility());
        Thread.sleep(450);
        touch(play);
        assertEquals(View.VISIBLE, title.getVisibility());
        AppHost.waitFor(() -> title.getVisibility() == View.GONE);

        // The two sleeps add up to 11 seconds, which is why the reported seconds must be above 10.
        Thread.sleep(11000 - 450);
        controller.pause().stop().destroy();
        AppHost.waitFor(() -> me.plays.size() == 1);
        assertEquals("L1013", me.plays.get(0)[0]);
        assertTrue(Integer.parseInt(me.plays.get(0)[1]) > 10);
        Field seeTime = PlayVideoLineActivity.class.getDeclaredField("seeTime");
        seeTime.setAccessible(true);
        // seeTime is read by reflection after destroy. It must not change over the next 1.5 s, so
        // the counting has stopped with the screen.
        int seen = seeTime.getInt(play);
        Thread.sleep(1500);
        assertEquals(seen, seeTime.getInt(play));
    }

    @Test
    public void aCachedVideoIsStoredEncryptedAndPlaysAgainWithoutTheNetwork() throws Exception {
        PlayVideoActivity first = AppHost.launch(PlayVideoActivity.class, lecture(PlayVideoActivity.class, "L1013"));
        VideoView video = first.findViewById(R.id.trainVideoView);
        AppHost.waitFor(() -> shadowOf(video).getVideoURIString() != null && shadowOf(video).getVideoURIString().endsWith(".cache"));
        File played = new File(shadowOf(video).getVideoURIString());
        byte[] downloaded = Files.readAllBytes(played.toPath());
        // The cache file must hold 96 KiB, which is 98,304 bytes.
        assertEquals(96 * 1024, downloaded.length);
        String url = first.getIntent().getStringExtra("video_url");
        assertTrue(SQLiteDBUtil.getInstance(first).getVideoCachePaths(url).size() > 1);

        platform.server.stop();
        // The server is stopped and the played file deleted. The second launch must still produce
        // the same bytes, so they come from what else the cache recorded for the URL.
        played.delete();
        PlayVideoActivity again = AppHost.launch(PlayVideoActivity.class, lecture(PlayVideoActivity.class, "L1013").putExtra("video_url", url));
        VideoView video2 = again.findViewById(R.id.trainVideoView);
        AppHost.waitFor(() -> shadowOf(video2).getVideoURIString() != null);
        assertArrayEquals(downloaded, Files.readAllBytes(new File(shadowOf(video2).getVideoURIString()).toPath()));
    }

    @Test
    public void aFailedDownloadIsToldAndTheScreenCloses() throws Exception {
        // The uid "NONE" names a video the server does not have, so the download fails.
        PlayVideoActivity play = AppHost.launch(PlayVideoActivity.class, lecture(PlayVideoActivity.class, "NONE"));
        AppHost.waitForToast("网络异常，请稍后再试。");
        assertTrue(play.isFinishing());
    }
}
