/*
 * Drives the download flow of the details screen against the test video server under Robolectric.
 * A tap queues a service intent, the test hands that intent to DownloadIntentService itself, and
 * the download task then runs where the test chooses. Each test starts with fresh external
 * storage, write permission granted and a running server, which tearDown stops. Some tests
 * redirect AsyncTask work into a list and start it on their own thread, so they can attach a
 * listener or cancel before any bytes are read. Completion is found by polling
 * Downloader.isDownloadRunning with waitFor, and then the file, the notification, the views and
 * the database rows are checked.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.find;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.freshExternalStorage;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.laidOut;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.startServer;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.CircleProgressBar;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DownloadIntentService;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Downloader;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.NotificationClickReceiver;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.OnProgressDownloadInterface;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import server.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Started anew for each test; downloads read from it, and likesOf reports what it recorded for
     * a video id.
     */
    private VideoApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing storage first keeps a file left by an earlier test from passing an existence
        // check here.
        freshExternalStorage();
        server = startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The download URL ends in the given name, and the tests rely on that last segment being the
     * saved file name: "duet_two.mp4" gives a path ending "/duet_two.mp4", and
     * Utility.createFile("duet_two.mp4") is where the download is expected.
     */
    private static ModelVideo video(String id, String name) {
        ModelVideo video = new ModelVideo();
        video.setVideoID(id);
        video.setTitle(name);
        video.setThumbImage("http://videoapi.example/files/latest1.png");
        video.setVideoPath("http://videoapi.example/files/" + name);
        return video;
    }

    private VDA openDetails(ModelVideo video) {
        // The video travels as the "video_id" extra, the same key the feed's tap puts on its
        // intent in the first test.
        return Robolectric.buildActivity(VDA.class, new Intent(app, VDA.class).putExtra("video_id", video)).setup().get();
    }

    /**
     * The system's part: creating the service from the intent that the app sent.
     */
    private DownloadIntentService runService() {
        // getNextStartedService takes the intent off Robolectric's queue, so each call consumes
        // one start request; startCommand(0, 1) then delivers it with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DownloadIntentService.class, intent).create().startCommand(0, 1).get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Registers the package name with the shadow package manager so package lookups for it
     * succeed.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void downloadFromTheFeedsDetailsWritesTheFileAndListsItInDownloads() throws Exception {
        // Tasks handed to AsyncTask land in held instead of running, so nothing downloads until
        // the test starts the queued Runnable.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        VideoStatus feed = Robolectric.buildActivity(VideoStatus.class).setup().get();
        // The fragment shares its simple name with the imported VideoStatus activity, so it is
        // named in full.
        com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus pager =
                find(feed.getSupportFragmentManager(), com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus.class);
        RecyclerView latest = find(pager.getChildFragmentManager(), LatestFragment.class).getView().findViewById(R.id.mRecyclerView);
        // The feed fills from the server asynchronously; this waits until the latest list shows
        // its three entries.
        waitFor(() -> latest.getAdapter().getItemCount() == 3);
        // laidOut forces a layout pass so that view holders exist before one is looked up.
        laidOut(latest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutItemClicked).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        ModelVideo video = (ModelVideo) open.getSerializableExtra("video_id");
        VDA details = Robolectric.buildActivity(VDA.class, open).setup().get();
        // The details screen streams the remote path directly in its VideoView before anything is
        // downloaded.
        assertEquals(video.getVideoPath(), shadowOf((android.widget.VideoView) details.findViewById(R.id.video_view)).getVideoURIString());

        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        // Delivering the intent is what queues the download task into held.
        runService();
        // The task runs on its own thread once the screen has attached its progress listener.
        new Thread(held.remove(0)).start();
        // The text after the last slash is the saved name: a path ending "/files/clip.mp4" gives
        // "clip.mp4".
        String name = video.getVideoPath().substring(video.getVideoPath().lastIndexOf('/') + 1);
        File file = Utility.createFile(name);
        waitFor(() -> !Downloader.isDownloadRunning(video.getVideoID()));
        // The saved file must match the server's source file byte for byte, not just exist.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/sample/files", name)), Files.readAllBytes(file.toPath()));
        assertEquals(100, ((CircleProgressBar) details.findViewById(R.id.line_progress)).getProgress());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.imgDownloadVideoDetails1).getVisibility());
        // The notification id is the video id parsed as an int, which works here because the
        // feed's ids are numeric; a non-numeric id is covered separately below.
        Notification done = shadowOf(notifications()).getNotification(Integer.parseInt(video.getVideoID()));
        assertEquals("Download complete", shadowOf(done).getContentText());
        // The server's count for this video reaches one only after the download ends, so it is
        // polled rather than read once.
        waitFor(() -> server.likesOf(video.getVideoID()) == 1);

        ((ViewPager) pager.getView().findViewById(R.id.pagerHome)).setCurrentItem(3);
        // Running the main looper lets the pager attach the downloads fragment before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView downloads = find(pager.getChildFragmentManager(), FragmentFav.class).getView().findViewById(R.id.mRecyclerView);
        List<String> ids = new ArrayList<>();
        // The list must show exactly as many rows as the database holds, and the database must
        // include the new video.
        for (ModelVideo listed : new DatabaseHandler(app).getAllFav()) {
            ids.add(listed.getVideoID());
        }
        assertTrue(ids.contains(video.getVideoID()));
        assertEquals(ids.size(), downloads.getAdapter().getItemCount());
    }

    @Test
    public void shareToAnAppDownloadsFirstThenSendsTheFileToThatApp() {
        // With this package present, the share button takes the download-then-send path instead of
        // the not-installed toast.
        installApp("com.whatsapp");
        ModelVideo video = video("202", "duet_two.mp4");
        VDA details = openDetails(video);
        details.findViewById(R.id.imgWhtasAppAction).performClick();
        runService();
        // The send intent follows the finished download, so the task ending is not enough; peeking
        // leaves that intent queued for the get below.
        waitFor(() -> !Downloader.isDownloadRunning("202"));

        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is passed as a content URI under the app's provider authority, and its path
        // ends in the downloaded name.
        assertEquals("com.bramerel.gallery.hd.videoplayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("duet_two.mp4"));
    }

    @Test
    public void aMissingAppIsNamedAndNothingDownloads() {
        VDA details = openDetails(video("203", "duet_three.mp4"));
        // No package is installed for this button, so the tap must only show a toast and queue no
        // service start.
        details.findViewById(R.id.imgInstragramAction).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapsWithinTheDebounceStartOneDownload() {
        VDA details = openDetails(video("301", "love_one.mp4"));
        // Both taps happen at the same clock time, so the second falls within the debounce;
        // exactly one start request is queued.
        details.findViewById(R.id.imgShareAction).performClick();
        details.findViewById(R.id.imgShareAction).performClick();
        assertTrue(shadowOf(app).getNextStartedService() != null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelStopsTheTaskDeletesThePartialFileAndClearsItsNotification() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // The queued task is never run, so the download stays registered as running without
        // reading anything.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        VDA details = openDetails(video("102", "latest_two.mp4"));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        runService();
        File partial = Utility.createFile("latest_two.mp4");
        // Three bytes stand in for data already received, to show that cancel deletes an
        // unfinished file.
        Files.write(partial.toPath(), new byte[]{1, 2, 3});
        assertTrue(Downloader.isDownloadRunning("102"));

        // The running flag and the partial file are cleared by the click itself, before the looper
        // runs.
        details.findViewById(R.id.imgCancelDownload).performClick();
        assertFalse(Downloader.isDownloadRunning("102"));
        assertFalse(partial.exists());
        // The notification is removed only after the clock moves on, so one second is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications()).getNotification(102));
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgDownloadVideoDetails1).getVisibility());
    }

    @Test
    public void aCancelStopsTheLoopThatIsReadingAndTheServiceEndsItsTasks() throws Exception {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        VDA details = openDetails(video("102", "latest_two.mp4"));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        DownloadIntentService service = runService();
        // A slow network: the first progress report waits until the user has cancelled.
        List<Integer> reported = new CopyOnWriteArrayList<>();
        // Starting with zero permits blocks the first progress report until the test releases it
        // after cancelling.
        Semaphore cancelled = new Semaphore(0);
        // The listener is replaced on the registered task, before it runs, to observe every
        // progress report.
        Downloader.getDownloadingTask("102").setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
            @Override
            public void onProgress(int per) {
                reported.add(per);
                if (reported.size() == 1) {
                    cancelled.acquireUninterruptibly();
                }
            }

            @Override
            public void onFinish() {
            }
        });
        Thread loop = new Thread(held.remove(0));
        loop.start();
        // Waiting for the first report guarantees that the loop is mid-download when cancel is
        // clicked.
        waitFor(() -> reported.size() == 1);
        details.findViewById(R.id.imgCancelDownload).performClick();
        cancelled.release();
        // The join is bounded at five seconds so a loop that keeps reading ends the test through
        // the assertion instead of hanging it.
        loop.join(5000);
        // Exactly one report shows that the loop stopped right after the blocked report instead of
        // reading on.
        assertEquals(1, reported.size());

        // The system restarts a killed sticky service without an intent; destroying it ends its tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        // Delivering the new intent to the same service instance, with start id 2, registers a
        // fresh task for the video.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // A null intent must neither throw nor stop the task already running.
        service.onStartCommand(null, 0, 3);
        assertTrue(Downloader.isDownloadRunning("102"));
        // Destroying the service must end every task it started, leaving none registered as
        // running.
        service.onDestroy();
        assertFalse(Downloader.isDownloadRunning("102"));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndSaysSo() {
        // The server has no file with this name, so the download fails.
        VDA details = openDetails(video("999", "missing.mp4"));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        runService();
        waitFor(() -> !Downloader.isDownloadRunning("999"));
        // A failed download must leave no partial file behind.
        assertFalse(Utility.createFile("missing.mp4").exists());
        assertEquals("Failed Download", shadowOf(shadowOf(notifications()).getNotification(999)).getContentText());
    }

    @Test
    public void aVideoIdThatIsNoNumberStillGetsItsNotification() {
        // This id can't be parsed as a number, so the notification is found by its title instead
        // of by id.
        VDA details = openDetails(video("latest-three", "latest_three.mp4"));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        runService();
        waitFor(() -> !Downloader.isDownloadRunning("latest-three"));
        boolean found = false;
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            // The or-assignment keeps found true once any notification carries the file name.
            found |= "latest_three.mp4".equals(shadowOf(notification).getContentTitle().toString());
        }
        assertTrue(found);
    }

    @Test
    public void theFinishedNotificationSharesTheFileThroughTheReceiver() throws Exception {
        VDA details = openDetails(video("201", "duet_one.mp4"));
        details.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        runService();
        waitFor(() -> !Downloader.isDownloadRunning("201"));
        Notification done = shadowOf(notifications()).getNotification(201);

        // The system's part: delivering the notification's broadcast to the receiver it names.
        Intent fired = shadowOf(done.contentIntent).getSavedIntent();
        // The finished notification's intent targets NotificationClickReceiver, which the test
        // then invokes directly.
        assertEquals(NotificationClickReceiver.class.getName(), fired.getComponent().getClassName());
        new NotificationClickReceiver().onReceive(app, fired);
        // Handling the click dismisses the notification and opens a chooser that wraps a send
        // intent for the file.
        assertNull(shadowOf(notifications()).getNotification(201));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("duet_one.mp4"));
    }

    @Test
    public void deletingInDownloadsRemovesTheFileAndTheRow() throws Exception {
        ModelVideo video = video("103", "latest_three.mp4");
        DatabaseHandler db = new DatabaseHandler(app);
        // Removing any existing row first keeps the database from holding the video twice.
        db.deleteFav("103");
        db.addToFav(video);
        File file = Utility.createFile("latest_three.mp4");
        Files.write(file.toPath(), new byte[]{1});
        FragmentFav downloads = FragmentFav.newInstance(3);
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, downloads).commitNow();
        RecyclerView list = laidOut(downloads.getView().findViewById(R.id.mRecyclerView));
        int rows = list.getAdapter().getItemCount();

        // Row 0 is assumed to be this video; deleting it must remove the file, the database row
        // and one adapter item.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDeleteVideo).performClick();
        assertFalse(file.exists());
        assertFalse(db.checkIsFav("103"));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheDetailsStopsItsOrientationListener() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the details screen has a sensor to register its orientation
        // listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VDA> details = Robolectric.buildActivity(VDA.class,
                new Intent(app, VDA.class).putExtra("video_id", video("301", "love_one.mp4"))).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // The full teardown through destroy must leave no sensor listener registered.
        details.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void getfilenameKeepsTheLastSegmentOfPathsLongerThanFour() {
        VDA details = openDetails(video("301", "love_one.mp4"));
        // "a/b.mp4" keeps the part after the slash, "b.mp4"; "x.mp" has only four characters and
        // yields ""; "clip.mp4" has no slash and is returned whole.
        assertEquals("b.mp4", details.getfilename("a/b.mp4"));
        assertEquals("", details.getfilename("x.mp"));
        assertEquals("clip.mp4", details.getfilename("clip.mp4"));
    }
}
