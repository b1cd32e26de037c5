/*
 * Exercises the local video launcher and player under Robolectric. video() writes files with
 * chosen ages into fresh external storage, VideoData lists them, and a tap's intent opens
 * VideoPlayer. setUp makes ShadowMediaPlayer report a one-minute duration for every source and
 * records each created MediaPlayer in players, whose last element is the one in use. The test does
 * the system's part by firing the surface callbacks and then the prepared listener, so the order
 * is: tap, build the player, create the surface, then prepare. ResizeSurfaceView's size modes and
 * zoom limits are also checked directly with fixed numbers.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity;

import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.freshExternalStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.Status.MainActivity;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.ResizeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;
    /**
     * Holds every MediaPlayer in creation order; its size counts how many players a scenario made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        freshExternalStorage();
        app = RuntimeEnvironment.getApplication();
        // The host's part: every file plays for a minute, and the test sees each player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Each file holds its own path as content, so none is empty; setting its modified time back by
     * ageMillis decides the launcher's order.
     */
    private static File video(String path, long ageMillis) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    private VideoData launcher() {
        return Robolectric.buildActivity(VideoData.class).setup().get();
    }

    private static List<String> listed(VideoData launcher) {
        ListView list = launcher.findViewById(R.id.listVideos);
        List<String> names = new ArrayList<>();
        // Each adapter item is read as a String, the file name shown in that row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    /**
     * Opens the player from the launcher's row, then does the system's part: the surface is
     * created and the player reports itself prepared.
     */
    private VideoPlayer play(VideoData launcher, int row) {
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, tap(launcher, row)).setup().get();
        surfaceCreated(player);
        return player;
    }

    /**
     * Taps the launcher's row and returns the intent that it sent to open the player.
     */
    private static Intent tap(VideoData launcher, int row) {
        ListView list = launcher.findViewById(R.id.listVideos);
        // The click passes a null view, with the row used as both position and id.
        list.performItemClick(null, row, row);
        return shadowOf(launcher).getNextStartedActivity();
    }

    private void surfaceCreated(VideoPlayer player) {
        createSurface(player);
        // Only the newest player is prepared, which is the one the just-created surface uses.
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
    }

    private static void createSurface(VideoPlayer player) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((ResizeSurfaceView) player.findViewById(R.id.resizevideoSurface)).getFakeSurfaceHolder();
        // Callbacks are iterated over a copy, so a callback that adds or removes callbacks can't
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private MediaPlayer current() {
        return players.get(players.size() - 1);
    }

    private static String text(VideoPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsVideosNewestFirstAndATapPlaysOne() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // "older.mp4" is 60 s old and "newer.mp4" is 1 s old; the hidden folder and the text file
        // must not be listed.
        video("Movies/older.mp4", 60_000);
        video("DCIM/newer.mp4", 1_000);
        video(".hidden/secret.mp4", 0);
        video("Documents/notes.txt", 0);
        VideoData launcher = launcher();
        assertEquals(List.of("newer.mp4", "older.mp4"), listed(launcher));

        VideoPlayer player = play(launcher, 0);
        assertTrue(current().isPlaying());
        assertEquals("newer.mp4", text(player, R.id.controller_title));
        assertEquals("Pause", text(player, R.id.controller_play_pause));

        // Pausing shows a dialog, and closing that dialog resumes playback.
        player.findViewById(R.id.controller_play_pause).performClick();
        assertFalse(current().isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closedialog).performClick();
        assertTrue(current().isPlaying());
    }

    @Test
    public void theLauncherEntriesOpenTheFeedAndTheStatusSaver() {
        VideoData launcher = launcher();
        launcher.findViewById(R.id.btnVideoStatus).performClick();
        assertEquals(VideoStatus.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.btnStatusSaver).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionTheListStaysEmptyUntilItIsGranted() throws IOException {
        video("Movies/clip.mp4", 0);
        ActivityController<VideoData> controller = Robolectric.buildActivity(VideoData.class).setup();
        assertTrue(listed(controller.get()).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered with request code 1, and the list fills without rebuilding the
        // activity.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("clip.mp4"), listed(controller.get()));
    }

    @Test
    public void completionPlaysTheNextVideoAndStopsAtTheLast() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/first.mp4", 1_000);
        video("Movies/second.mp4", 60_000);
        VideoPlayer player = play(launcher(), 0);

        // Finishing the first video creates a second player for the next file; finishing the last
        // creates none and keeps its title.
        shadowOf(current()).invokeCompletionListener();
        assertEquals(2, players.size());
        assertEquals("second.mp4", text(player, R.id.controller_title));
        shadowOf(current()).invokeCompletionListener();
        assertEquals(2, players.size());
        assertEquals("second.mp4", text(player, R.id.controller_title));
    }

    @Test
    public void repeatPlaysTheSameVideoAgain() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/first.mp4", 1_000);
        video("Movies/second.mp4", 60_000);
        VideoPlayer player = play(launcher(), 0);
        player.findViewById(R.id.controller_repeat).performClick();

        // The player is paused first, so that playing after completion proves repeat restarted the
        // same player, with no new one created.
        current().pause();
        shadowOf(current()).invokeCompletionListener();
        assertEquals(1, players.size());
        assertTrue(current().isPlaying());
    }

    @Test
    public void lockSwallowsBackAndLeavesOnlyTheUnlockControl() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/clip.mp4", 0);
        VideoPlayer player = play(launcher(), 0);
        // Locking hides the bottom controls, and while locked back does not finish; unlocking
        // restores back.
        player.findViewById(R.id.controller_lock).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.controller_bottom).getVisibility());

        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.controller_lock).performClick();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aRecreatedPlayerKeepsItsVideoAndBackLeavesOneThatCouldNotStart() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/first.mp4", 1_000);
        video("Movies/second.mp4", 60_000);
        Intent intent = tap(launcher(), 1);
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        surfaceCreated(controller.get());
        // Recreating rebuilds the activity, so the surface and prepare steps are repeated for the
        // new player.
        controller.recreate();
        surfaceCreated(controller.get());
        assertEquals("second.mp4", text(controller.get(), R.id.controller_title));

        // The host's part: the player rejects the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        VideoPlayer rejected = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // Only the surface is created; the player is never prepared, and back must still finish
        // the activity.
        createSurface(rejected);
        rejected.onBackPressed();
        assertTrue(rejected.isFinishing());
    }

    @Test
    public void screenOffAndARingingCallPause() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/clip.mp4", 0);
        VideoPlayer player = play(launcher(), 0);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast arrives through the main looper, so it is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(current().isPlaying());

        ShadowDialog.getLatestDialog().findViewById(R.id.closedialog).performClick();
        assertTrue(current().isPlaying());
        // Setting the ringing state through the telephony shadow notifies the player's listener
        // once the looper runs.
        shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(current().isPlaying());
    }

    @Test
    public void screenSizeModesAndZoomStayWithinTheirRules() {
        ResizeSurfaceView surface = new ResizeSurfaceView(app, null);
        surface.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // A 400x200 video in a 1000x1000 area: Fit scales by 2.5 to 1000x500, Crop fills the
        // height for 2000x1000, Stretch takes the area's size, and Original keeps 400x200.
        surface.adjustSize(1000, 1000, 400, 200, "Fit Screen");
        assertSize(surface, 1000, 500);
        surface.adjustSize(1000, 1000, 400, 200, "Crop");
        assertSize(surface, 2000, 1000);
        surface.adjustSize(1000, 1000, 400, 200, "Stretch");
        assertSize(surface, 1000, 1000);
        surface.adjustSize(1000, 1000, 400, 200, "Original");
        assertSize(surface, 400, 200);

        // After the limits are saved, each zoom step is ten percent of the original size: one step
        // in gives 440x220 and 110%.
        surface.saveMinMaxVideoSize(400, 200);
        surface.zoomVideo(1000, 1000, 400, 200, "Original", "in");
        assertSize(surface, 440, 220);
        assertEquals(110, surface.getZoomPercentage());
        for (int i = 0; i < 50; i++) {
            surface.zoomVideo(1000, 1000, 400, 200, "Original", "in");
        }
        // Fifty more steps in stop at 400%, and fifty steps out stop at 200x100, half the original
        // size.
        assertEquals(400, surface.getZoomPercentage());
        for (int i = 0; i < 50; i++) {
            surface.zoomVideo(1000, 1000, 400, 200, "Original", "out");
        }
        assertSize(surface, 200, 100);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void zoomStepsFromTheShownWidthAndDragsSetBrightnessLeftAndVolumeRight() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        video("Movies/clip.mp4", 0);
        // The host's part: the video is 540x960, and its size is known before it is prepared.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 540);
            ReflectionHelpers.setField(shadow, "videoHeight", 960);
            players.add(mediaPlayer);
        });
        VideoPlayer player = play(launcher(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ResizeSurfaceView surface = player.findViewById(R.id.resizevideoSurface);
        // A 540x960 video fitted to 1080x1920 scales by exactly 2, filling the width at 200%.
        assertEquals(1080, surface.getWidth());

        player.findViewById(R.id.controller_zoom_in).performClick();
        assertEquals("210%", text(player, R.id.controller_info));
        // One zoom step moves 200% to 210%, and 540 times 2.1 gives 1134.
        assertEquals(1134, surface.getLayoutParams().width);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // An upward drag of 1600 pixels on the right side raises the music volume from zero to at
        // least 10.
        drag(player, 900, 1800, 200);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume >= 10);

        // Three presses cycle the screen size mode round to Original.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.controller_screen_size).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Original", text(player, R.id.controller_screen_size));
        // At its original 540 width, centred in 1080, the surface's left edge sits at 270.
        assertEquals(270, surface.getLeft());
        // The same drag on the left side changes brightness and leaves the volume as it was.
        drag(player, 400, 1800, 1000);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
    }

    /**
     * A slow vertical drag over the player's overlay, in 4-pixel moves.
     */
    private static void drag(VideoPlayer player, float x, float fromY, float toY) {
        ViewGroup container = player.findViewById(R.id.frame_videoSurfaceViewContainer);
        // The overlay is the container's last child, the one drawn on top, so it receives the
        // touches.
        View overlay = container.getChildAt(container.getChildCount() - 1);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Moves start 4 pixels above the start point and include toY when the distance is a
        // multiple of 4: 1800 to 200 gives 400 moves.
        for (float y = fromY - 4; y >= toY; y -= 4) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void assertSize(ResizeSurfaceView surface, int width, int height) {
        assertNotNull(surface.getLayoutParams());
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);
    }
}
