/*
 * Tests the audio player on Robolectric's shadow MediaPlayer, with an empty cache file registered
 * as a 3000 ms sound. PlayerFactory builds each player, and an Events listener records mode,
 * progress and state callbacks as strings for the assertions to search. The run helper advances
 * time in 50 ms steps. At each step it sleeps real time so the player's own threads can act, then
 * idles the main looper and every other looper. The last test drives the page reader's continuous
 * play and its reaction to the Home key.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.kk.yingyu100.activity.PageActivity;

import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.Player.PlayMode;
import com.kk.yingyu100.player.Player.PlayState;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.player.SystemPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio player: the system player that PlayerFactory falls back to, its modes and errors, the reader's Home key. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Logs each callback in arrival order, e.g. "progress 1200/3000", "state NORMAL", "mode
     * GENDU"; the anchor argument is not recorded.
     */
    static class Events implements Player.PlayerListener {
        final List<String> log = new ArrayList<String>();
        public void onProgress(int duration, int position, int anchor) { log.add("progress " + position + "/" + duration); }
        public void onPlayState(PlayState state) { log.add("state " + state); }
        public void onPlayMode(PlayMode mode) { log.add("mode " + mode); }
    }

    private String path;
    private final Events events = new Events();

    @Before
    public void setUp() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "word.mp3");
        // The file only has to exist and is left empty; duration comes from the registered media
        // info, not from the file's content.
        new FileOutputStream(file).close();
        path = file.getPath();
        // MediaPlayer gets the file as a descriptor; every descriptor stands for this one sound.
        DataSource.setFileDescriptorTransform((fd, offset) -> "word.mp3");
        // MediaInfo(3000, 0) gives a 3000 ms duration with no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("word.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Advances the clock; the player's own looper thread and progress ticks run meanwhile. */
    private static void run(long ms) throws InterruptedException {
        // run(200) makes four passes, each sleeping 60 ms and advancing the main looper 50 ms;
        // other loopers are idled without advancing their clocks.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void withoutLibmadTheSystemPlayerPlaysPausesResumesSeeksAndStops() throws Exception {
        Player player = PlayerFactory.createPlayer(1.2f);
        // This factory call yields the SystemPlayer; the test name ties that to libmad being
        // absent.
        assertTrue(player instanceof SystemPlayer);
        player.play(path, events, null, PlayMode.SIGGLE_DIANDU);
        assertTrue(player.isPlaying(""));
        run(200);
        assertEquals("mode SIGGLE_DIANDU", events.log.get(0));
        // The listener's first events must be the mode and then a progress tick whose duration is
        // 3000.
        assertTrue(events.log.toString(), events.log.get(1).startsWith("progress ") && events.log.get(1).endsWith("/3000"));

        player.pause("");
        assertFalse(player.isPlaying(""));
        assertEquals("state NORMAL", events.log.get(events.log.size() - 1));
        // Seeking resumes playback, so the player reports playing right after the seek to 2500 ms.
        player.seekTo(0, 2500, "");
        assertTrue(player.isPlaying(""));
        run(100);
        assertTrue(player.getCurrentPosition() >= 2500);
        run(500);
        // Playing on past the 3000 ms end must produce a final progress entry at the full
        // duration.
        assertTrue(events.log.toString(), events.log.contains("progress 3000/3000"));
        player.stop("");
        assertFalse(player.isPlaying(""));
        player.release();
    }

    @Test
    public void followReadingPausesBeforeEachSentenceAndResumesAfterTheInterval() throws Exception {
        Player player = PlayerFactory.createPlayer(true, 0, 1.0f);
        // setRepeat(400, true) sets the pause between sentences; the run(50) idles once so
        // anything it posted runs before play.
        player.setRepeat(400, true);
        run(50);
        // In GENDU mode with sentence starts 0, 1000 and 2000 ms, play alone does not start the
        // sound; the seek to 0 does.
        player.play(path, events, Arrays.asList(0, 1000, 2000), PlayMode.GENDU);
        assertFalse(player.isPlaying(""));
        player.seekTo(0, 0, "");
        run(900);
        // By about 900 ms, playback has paused at the next sentence boundary and reported
        // USER_PAUSE.
        assertFalse(player.isPlaying(""));
        assertTrue(events.log.toString(), events.log.contains("state USER_PAUSE"));
        run(400);
        // After the 400 ms interval, playback resumes; GENDU mode is reported twice over the test.
        assertTrue(player.isPlaying(""));
        assertEquals(2, events.log.stream().filter(e -> e.equals("mode GENDU")).count());
        player.release();
    }

    @Test
    public void theHomeKeyPausesTheReaderAndComingBackResumesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.installSampleBook(app);
        ActivityController<PageActivity> reader = Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("unit_id", 1).putExtra("start_page", "1")).setup();
        run(1000);
        reader.get().findViewById(R.id.btn_liandu).performClick();
        run(1000);
        View pause = reader.get().findViewById(R.id.btn_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());

        // This is the broadcast the system sends on Home; the reader must pause and hide its pause
        // button.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        run(50);
        assertEquals(View.GONE, pause.getVisibility());
        // Returning through the full lifecycle to resume must restart playback and show the pause
        // button again.
        reader.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, pause.getVisibility());
        reader.pause().stop().destroy();
    }

    @Test
    public void aMissingFileOrAFailedPrepareLeavesThePlayerIdle() {
        Player player = PlayerFactory.createPlayer(1.0f);
        // A path with no file must not start playback.
        player.play(path + ".missing", events, null, PlayMode.SIGGLE_DIANDU);
        assertFalse(player.isPlaying(""));

        // The registered exception makes preparing the data source fail; the player stays idle,
        // and no listener event is logged for either failure.
        ShadowMediaPlayer.addException(DataSource.toDataSource("word.mp3"), new IOException("bad data"));
        player.play(path, events, null, PlayMode.SIGGLE_DIANDU);
        assertFalse(player.isPlaying(""));
        assertTrue(events.log.isEmpty());
        player.release();
    }
}
