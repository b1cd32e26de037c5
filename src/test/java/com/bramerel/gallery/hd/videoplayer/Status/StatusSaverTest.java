/*
 * Exercises the status saver under Robolectric against real files in a fresh external storage
 * folder. Each test writes files with chosen ages into the status and saved folders, then opens
 * MainActivity, either through the launcher or directly. It lays out a page's grid, taps views in
 * its rows, and checks grid counts, files on disk, toasts and started intents. AsyncTasks run on
 * the calling thread, so their results wait only for the main looper to idle; one test collects
 * the tasks instead, to check which thread the lists change on. Tests switch the pager to item 1
 * before reading the saved page.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.freshExternalStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoData;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * Ages below are multiples of this: HOUR and 2 * HOUR are young enough to stay in the status
     * list, while 25 * HOUR is old enough to be dropped.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * The status folder the app reads, created fresh in setUp.
     */
    private File statuses;
    /**
     * Where saved copies go, as Utility reports it.
     */
    private File saved;

    @Before
    public void setUp() throws IOException {
        // Has to run before the folders are looked up, since they resolve under the external
        // storage root that this sets.
        freshExternalStorage();
        // The system runs AsyncTasks in the background; here they run at once, and their results
        // arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        statuses = FragmentStatus.getWhatsappStatusDir();
        statuses.mkdirs();
        saved = Utility.getSavedDir();
    }

    /**
     * Writes the file's own name as its content and backdates its modification time by ageMillis,
     * which is the age the status list filters on.
     */
    private File file(File dir, String name, long ageMillis) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    /**
     * Runs everything queued on the main looper, which is where AsyncTask results get delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the given class among the activity's top-level fragments, and
     * fails the test if none is attached.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Opens the status saver as the launcher's entry does.
     */
    private static MainActivity openSaver() {
        VideoData launcher = Robolectric.buildActivity(VideoData.class).setup().get();
        launcher.findViewById(R.id.btnStatusSaver).performClick();
        // The click only records the started intent; building MainActivity from that intent
        // reproduces what the launcher sends.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * Measures and lays out the grid in a 1080 by 4000 box so RecyclerView creates and binds
     * holders for the first rows; without a layout, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView list(Fragment fragment) {
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recyclerViewStatus);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    /**
     * Positions outside the laid-out area have no holder, so this call would throw a
     * NullPointerException for them.
     */
    private static View row(RecyclerView recyclerView, int position, int id) {
        return recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void statusTabListsRecentUnsavedStatusesNewestFirstAndSavesOne() throws IOException {
        // The newer file is written second but must come first, so the order follows modification
        // time, not write order.
        file(statuses, "older.mp4", 2 * HOUR);
        file(statuses, "newest.jpg", HOUR);
        MainActivity activity = openSaver();
        RecyclerView recyclerView = list(page(activity, FragmentStatus.class));

        assertEquals(2, recyclerView.getAdapter().getItemCount());
        // The .jpg shows as Photo in row 0 and the .mp4 as Video in row 1.
        assertEquals("Photo", ((TextView) row(recyclerView, 0, R.id.tvPhotoVideoStatus)).getText().toString());
        assertEquals("Video", ((TextView) row(recyclerView, 1, R.id.tvPhotoVideoStatus)).getText().toString());
        assertEquals(View.GONE, row(recyclerView, 0, R.id.imgDeleteSavedStatus).getVisibility());

        // On the status page this button saves the file; once newest.jpg is saved it no longer
        // counts as unsaved, so the list drops to one row.
        row(recyclerView, 0, R.id.imgDownloadShare).performClick();
        idle();
        assertTrue(new File(saved, "newest.jpg").exists());
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTabListsSavedCopiesAndSharesThroughTheFileProvider() throws IOException {
        file(saved, "kept.jpg", 30 * HOUR);
        MainActivity activity = openSaver();
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        // Idling after the page switch lets the saved page finish loading its list.
        idle();
        RecyclerView recyclerView = list(page(activity, FragmentSaved.class));
        assertEquals(1, recyclerView.getAdapter().getItemCount());

        // On the saved page the same button shares instead of saving, and the share goes out
        // wrapped in a chooser.
        row(recyclerView, 0, R.id.imgDownloadShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.bramerel.gallery.hd.videoplayer.provider", stream.getAuthority());
        // The share taps are debounced for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Tapping the row body opens SavedDetails at that row's position.
        row(recyclerView, 0, R.id.main).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra(SavedDetails.EXTRA_POSITION, -1));
    }

    @Test
    public void statusListKeepsOnlyRecentUnsavedImagesAndVideos() throws IOException {
        // Only recent.jpg survives: stale.jpg is too old, notes.txt is neither image nor video,
        // and copied.mp4 already has a copy in the saved folder.
        file(statuses, "recent.jpg", HOUR);
        file(statuses, "stale.jpg", 25 * HOUR);
        file(statuses, "notes.txt", HOUR);
        file(statuses, "copied.mp4", HOUR);
        file(saved, "copied.mp4", HOUR);

        // Called directly, with no activity, on a new empty list; the returned list holds the
        // filtered statuses.
        ArrayList<ModelStatus> list = FragmentStatus.getListFile(Utility.STATUS_WHATSAPP, new ArrayList<>());
        assertEquals(1, list.size());
        assertEquals("recent.jpg", list.get(0).fileName);
        assertEquals(Utility.FILE_TYPE_IMAGE, list.get(0).fileType);
        // The Saved page's default status, 5, lists the same statuses.
        ArrayList<ModelSaved> recent = FragmentSaved.getListFile(Utility.STATUS_WHATSAPP, new ArrayList<>());
        assertEquals(1, recent.size());
        assertEquals("recent.jpg", recent.get(0).fileName);
    }

    @Test
    public void refreshesListOffTheMainThreadAndHandTheGridsTheirNewListOnIt() throws IOException {
        file(statuses, "one.jpg", HOUR);
        MainActivity activity = openSaver();
        List<Runnable> background = new ArrayList<>();
        // From here on, AsyncTask work is collected rather than run, so the refresh and the page
        // switch queue their loads without finishing them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SwipeRefreshLayout swipe = page(activity, FragmentStatus.class).getView().findViewById(R.id.swipeToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Files added after the refresh was triggered still show up, because the queued loads have
        // not read the folders yet.
        file(statuses, "two.jpg", 2 * HOUR);
        file(saved, "kept.jpg", HOUR);
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        RecyclerView statusGrid = list(page(activity, FragmentStatus.class));
        RecyclerView savedGrid = list(page(activity, FragmentSaved.class));

        // Running the tasks here does the background part; the grids must stay unchanged until the
        // main looper delivers the results.
        for (Runnable task : background) {
            task.run();
        }
        assertEquals(1, statusGrid.getAdapter().getItemCount());
        assertEquals(0, savedGrid.getAdapter().getItemCount());
        idle();
        // After idling, the status grid holds one.jpg and two.jpg, and the saved grid holds
        // kept.jpg.
        assertEquals(2, statusGrid.getAdapter().getItemCount());
        assertEquals(1, savedGrid.getAdapter().getItemCount());
    }

    @Test
    public void withoutASavedFolderStatusesStillListAndTheSavedPageIsEmpty() throws IOException {
        file(statuses, "recent.jpg", HOUR);
        // Replacing the saved folder's parent with a plain file means the saved folder can be
        // neither created nor listed.
        File pictures = saved.getParentFile();
        FileUtils.deleteDirectory(pictures);
        assertTrue(pictures.createNewFile());
        MainActivity activity = openSaver();
        // The status page still lists recent.jpg, since nothing in the status folder counts as
        // saved.
        assertEquals(1, list(page(activity, FragmentStatus.class)).getAdapter().getItemCount());
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        idle();
        assertEquals(0, list(page(activity, FragmentSaved.class)).getAdapter().getItemCount());
    }

    @Test
    public void sharesSendContentUrisWithTheFilesType() throws IOException {
        File clip = file(saved, "clip.mp4", HOUR);
        // Built without the launcher's intent; the saved page loads the same way.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        idle();
        RecyclerView recyclerView = list(page(activity, FragmentSaved.class));

        // The direct share targets a single app package and still sends a content URI.
        row(recyclerView, 0, R.id.imgShareSavedWhatsApp).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("content", ((Uri) whatsApp.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Each share is followed by a one-second idle, so the next tap gets past the debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(recyclerView, 0, R.id.imgDownloadShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calling the utility directly, with a ModelStatus built from the file's path, also yields
        // a FileProvider URI.
        Utility.shareFileOnWhatsApp(activity, new ModelStatus(2, clip.getPath(), "clip.mp4"));
        Uri stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bramerel.gallery.hd.videoplayer.provider", stream.getAuthority());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deleteModeShowsDeleteButtonsAndDeleteRemovesFileAndRow() throws IOException {
        File kept = file(saved, "kept.jpg", HOUR);
        file(saved, "other.mp4", 2 * HOUR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        idle();
        RecyclerView recyclerView = list(page(activity, FragmentSaved.class));
        // Delete buttons start out hidden.
        assertEquals(View.GONE, row(recyclerView, 0, R.id.imgDeleteSavedStatus).getVisibility());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        // The menu action switches on delete mode; laying the grid out again rebinds the rows with
        // visible delete buttons.
        recyclerView = list(page(activity, FragmentSaved.class));
        assertEquals(View.VISIBLE, row(recyclerView, 0, R.id.imgDeleteSavedStatus).getVisibility());

        // Row 0 is kept.jpg, the newer file, so deleting it removes that file from disk and leaves
        // the grid with other.mp4 only.
        row(recyclerView, 0, R.id.imgDeleteSavedStatus).performClick();
        idle();
        assertFalse(kept.exists());
        assertEquals(1, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void whatsAppShareToastsWhenWhatsAppIsMissing() throws IOException {
        file(saved, "kept.jpg", HOUR);
        // With checkActivities on, starting an intent that no installed activity handles throws as
        // it would on a device, and the app turns that into the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerStatus)).setCurrentItem(1);
        idle();

        row(list(page(activity, FragmentSaved.class)), 0, R.id.imgShareSavedWhatsApp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsPagerStaysWithinTheListAndSaysWhenAlreadySaved() throws IOException {
        ArrayList<ModelStatus> items = new ArrayList<>();
        items.add(new ModelStatus(1, file(statuses, "a.jpg", HOUR).getPath(), "a.jpg"));
        items.add(new ModelStatus(1, file(statuses, "b.jpg", HOUR).getPath(), "b.jpg"));
        // b.jpg already has a saved copy, while a.jpg does not.
        file(saved, "b.jpg", HOUR);
        // The extras give the list, a start at position 1 (b.jpg) and the status code 5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetails.class)
                .putExtra("model_status", items).putExtra("position", 1).putExtra("status", 5);
        StatusDetails details = Robolectric.buildActivity(StatusDetails.class, intent).setup().get();
        ViewPager pager = details.findViewById(R.id.pagerStatus);

        // Already on the last page, so moving to the next page leaves the pager at 1.
        details.changeNextTabIfAvailable();
        assertEquals(1, pager.getCurrentItem());
        details.findViewById(R.id.fabDownloadStatus).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        // Two steps back from 1 stop at 0 instead of going below it.
        details.changePreviousTabIfAvailable();
        details.changePreviousTabIfAvailable();
        assertEquals(0, pager.getCurrentItem());
        // a.jpg is not saved yet, so the same button copies it into the saved folder.
        details.findViewById(R.id.fabDownloadStatus).performClick();
        idle();
        assertTrue(new File(saved, "a.jpg").exists());

        // An empty list with status 6 makes SavedDetails show a toast and finish during setup.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), SavedDetails.class)
                .putExtra(SavedDetails.EXTRA_LIST_MODEL_STATUS, new ArrayList<ModelSaved>()).putExtra("status", 6);
        assertTrue(Robolectric.buildActivity(SavedDetails.class, empty).setup().get().isFinishing());
        assertEquals("Something went wrong try again", ShadowToast.getTextOfLatestToast());
    }
}
