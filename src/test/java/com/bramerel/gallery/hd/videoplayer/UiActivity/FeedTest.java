/*
 * Drives the video feed end to end under Robolectric, against the local video API server reached
 * through the http proxy that startServer sets. The launcher button opens VideoStatus, whose
 * fragment holds a pager with the latest, category and trending pages, and category rows open
 * CatA. Answers arrive on Volley threads, so the tests use waitFor to idle the main looper until
 * counts or visibilities change. Some tests stop the server and bind a fixed-answer HttpServer to
 * the same port to produce failing answers. Others check the JSON parsers and the ad-interleaving
 * adapter directly, without an activity.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity;

import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.find;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.freshExternalStorage;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.laidOut;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.startServer;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.view.View;

import com.bramerel.gallery.hd.videoplayer.BottomViewPager.BottomNavigationViewNew;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.TradingAdapter;
import com.mikepenz.iconics.IconicsDrawable;
import com.sun.net.httpserver.HttpServer;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.CatA;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.CategoryFragment;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.FBNativeAdAdapter400;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.LatestFragment;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.TrendingFragment;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * One test replaces this with a new server on the same port, so tearDown stops whichever
     * server is current.
     */
    private VideoApiServer server;

    @Before
    public void setUp() throws Exception {
        // Storage is reset before the server starts, so each test sees an empty external folder.
        freshExternalStorage();
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The click only records the started intent, and VideoStatus is then built from that intent,
     * as the launcher would start it.
     */
    private VideoStatus openFeed() {
        VideoData launcher = Robolectric.buildActivity(VideoData.class).setup().get();
        launcher.findViewById(R.id.btnVideoStatus).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(VideoStatus.class, intent).setup().get();
    }

    /**
     * The activity and its fragment share the simple name VideoStatus, so the fragment class is
     * written out in full; it sits among the activity's top-level fragments.
     */
    private static com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus pager(VideoStatus activity) {
        return find(activity.getSupportFragmentManager(), com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus.class);
    }

    @Test
    public void feedOpensOnLatestWithTheServersVideosInTwoColumns() {
        VideoStatus activity = openFeed();
        // The pages live in the pager fragment's child fragment manager, not in the activity's.
        LatestFragment latest = find(pager(activity).getChildFragmentManager(), LatestFragment.class);
        RecyclerView list = latest.getView().findViewById(R.id.mRecyclerView);
        // Three sample videos; waitFor idles the looper until the answer is bound to the list.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        laidOut(list);
        // The order is not checked, only that the first title is one of the three sample names.
        String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString();
        assertEquals(true, title.matches("latest (one|two|three)\\.mp4"));

        // The theme paints the toolbar and reaches the page's scroll-to-top button.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(((ImageView) latest.getView().findViewById(R.id.mFloatingActionButton)).getDrawable() instanceof IconicsDrawable);
    }

    @Test
    public void categoryTapOpensCatAWithThatCategoryInOneColumnWithAds() {
        VideoStatus activity = openFeed();
        CategoryFragment categories = find(pager(activity).getChildFragmentManager(), CategoryFragment.class);
        RecyclerView list = categories.getView().findViewById(R.id.mRecyclerView);
        // Three categories, and an ad row after the first two.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The ad row has no tvTitle, which the null check skips, so the loop finds the Duet Video
        // row wherever the ad falls.
        laidOut(list);
        int duet = -1;
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row.itemView.findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().equals("Duet Video")) {
                duet = i;
            }
        }
        // The shown title has a space, while the id passed on has an underscore: CatA receives
        // Duet_Video.
        list.findViewHolderForAdapterPosition(duet).itemView.findViewById(R.id.layoutItemClicked).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Duet_Video", intent.getStringExtra("video_id"));

        CatA category = Robolectric.buildActivity(CatA.class, intent).setup().get();
        RecyclerView videos = category.findViewById(R.id.mRecyclerView);
        // CatA uses one column. Three videos plus an ad after the first two makes 4 rows, with the
        // ad at position 2.
        waitFor(() -> videos.getAdapter().getItemCount() == 4);
        assertEquals(1, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        assertEquals(FBNativeAdAdapter400.TYPE_FB_NATIVE_ADS, videos.getAdapter().getItemViewType(2));
    }

    /**
     * Builds CatA directly, with the category name as video_id, skipping the feed.
     */
    private static CatA openCategory(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatA.class).putExtra("video_id", name);
        return Robolectric.buildActivity(CatA.class, intent).setup().get();
    }

    @Test
    public void parsersReadTheApisFields() throws JSONException {
        JSONArray videos = new JSONArray("[{\"id\":\"7\",\"name\":\"Seven\",\"imgurl\":\"http://x/7.png\",\"videourl\":\"http://x/7.mp4\"}]");
        ModelVideo video = Utility.parseVideos1(videos).get(0);
        assertEquals("7", video.getVideoID());
        assertEquals("Seven", video.getTitle());
        assertEquals("http://x/7.png", video.getThumbImage());
        assertEquals("http://x/7.mp4", video.getVideoPath());

        // Fields missing from the JSON come back as empty strings, as the unset imgurl2 shows.
        JSONArray categories = new JSONArray("[{\"name\":\"Duet_Video\",\"imgurl1\":\"http://x/1.png\",\"imgurl8\":\"http://x/8.png\"}]");
        ModelVideo category = Utility.parseCategory(categories).get(0);
        assertEquals("Duet_Video", category.getTitle());
        assertEquals("http://x/1.png", category.getThumbImage1());
        assertEquals("http://x/8.png", category.getThumbImage8());
        assertEquals("", category.getThumbImage2());
    }

    /**
     * A stand-in for the API that gives every request the same answer.
     */
    private static HttpServer answering(int port, String answer) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = answer.getBytes();
            // The exact body length is sent before the body, and close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        return fixed;
    }

    /**
     * Every dialog shown so far must be closed again, so a spinner left open after a failed answer
     * fails the test.
     */
    private static void assertNoDialogShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void anAnswerWithoutSuccessOneEndsTheSpinnerAndShowsTheOfflinePanel() throws IOException {
        // An unknown category gets an answer without success 1, so the page shows the offline
        // panel and the list stays empty.
        CatA category = openCategory("No_Such_Category");
        View offline = category.findViewById(R.id.llInternetNetwork);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) category.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        assertNoDialogShows();

        // The fixed server answers every request with success 0 on the port the proxy already
        // points at.
        int port = server.getPort();
        server.stop();
        HttpServer refusing = answering(port, "{\"success\":\"0\"}");
        VideoStatus activity = openFeed();
        ViewPager pages = pager(activity).getView().findViewById(R.id.pagerHome);
        // Each of the three pages is shown in turn and must reach its offline panel; the page
        // index picks the fragment class from the same order.
        for (int page = 0; page < 3; page++) {
            pages.setCurrentItem(page);
            Class<? extends Fragment> type = List.of(LatestFragment.class, CategoryFragment.class, TrendingFragment.class).get(page);
            View panel = find(pager(activity).getChildFragmentManager(), type).getView().findViewById(R.id.llInternetNetwork);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
        }
        assertNoDialogShows();
        refusing.stop(0);
    }

    @Test
    public void retriesReuseEachPagesRequestQueueAndARecreatedCategoryKeepsItsName() {
        VideoStatus activity = openFeed();
        ((ViewPager) pager(activity).getView().findViewById(R.id.pagerHome)).setCurrentItem(1);
        List<View> retries = new ArrayList<>();
        for (Class<? extends Fragment> type : List.of(LatestFragment.class, CategoryFragment.class, TrendingFragment.class)) {
            retries.add(find(pager(activity).getChildFragmentManager(), type).getView().findViewById(R.id.imgInternetNetwork));
        }
        // Counts live Volley dispatcher threads before and after the retries; a retry that built a
        // new request queue would start more of them.
        long dispatchers = volleyDispatchers();
        // Two taps per page, so every retry path runs more than once.
        for (View retry : retries) {
            retry.performClick();
            retry.performClick();
        }
        assertEquals(dispatchers, volleyDispatchers());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatA.class).putExtra("video_id", "Duet_Video");
        // recreate destroys the activity and builds it again from the same intent, and the title
        // has to survive that.
        ActivityController<CatA> controller = Robolectric.buildActivity(CatA.class, intent).setup().recreate();
        assertEquals("Duet_Video", ((TextView) controller.get().findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Counts every live NetworkDispatcher thread in the JVM, including any left from earlier
     * tests, so only the difference between two counts is meaningful.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void aFailedOrUnreadableAnswerShowsTheOfflinePanelWhoseImageRetries() throws IOException {
        int port = server.getPort();
        // With the server stopped, the port refuses connections, so the first load fails outright.
        server.stop();
        CatA category = openCategory("Duet_Video");
        View offline = category.findViewById(R.id.llInternetNetwork);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);

        // Then an HTML body on the same port: a successful HTTP answer that is not JSON must also
        // show the panel, and hiding the panel first proves it is shown again.
        HttpServer notJson = answering(port, "<html>busy</html>");
        offline.setVisibility(View.GONE);
        category.findViewById(R.id.imgInternetNetwork).performClick();
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        notJson.stop(0);

        // A new server on the same port brings back the sample data, so the retry image loads the
        // four rows and the panel stays hidden.
        server = new VideoApiServer(port, Paths.get("stubs/server/sample"));
        server.start();
        category.findViewById(R.id.imgInternetNetwork).performClick();
        RecyclerView videos = category.findViewById(R.id.mRecyclerView);
        waitFor(() -> videos.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void theBottomBarAndThePagesFollowEachOther() {
        VideoStatus activity = openFeed();
        View page = pager(activity).getView();
        ViewPager pages = page.findViewById(R.id.pagerHome);
        BottomNavigationViewNew bar = page.findViewById(R.id.navigationnavigation);

        // Selecting a bar item moves the pager, and moving the pager selects the item: popular is
        // page 2, download 3, category 1 and latest 0.
        bar.setSelectedItemId(R.id.navigation_popular);
        assertEquals(2, pages.getCurrentItem());
        bar.setSelectedItemId(R.id.navigation_download);
        assertEquals(3, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertEquals(R.id.navigation_catgory, bar.getSelectedItemId());
        pages.setCurrentItem(0);
        assertEquals(R.id.navigation_latest, bar.getSelectedItemId());
    }

    @Test
    public void scrollingToTheEndDoublesTheListOnce() {
        CatA category = openCategory("Duet_Video");
        RecyclerView videos = category.findViewById(R.id.mRecyclerView);
        waitFor(() -> videos.getAdapter().getItemCount() == 4);
        // A 320 by 470 box shows only the first rows, so scrolling 5000 pixels reaches the end of
        // the list.
        videos.measure(0, 0);
        videos.layout(0, 0, 320, 470);
        videos.scrollBy(0, 5000);
        // Six videos, with an ad row after every two.
        assertEquals(9, videos.getAdapter().getItemCount());
        // A further scroll at the end must not load again.
        videos.scrollBy(0, 10);
        assertEquals(9, videos.getAdapter().getItemCount());
    }

    @Test
    public void adRowsFollowEveryTwoItemsAndMapBackToTheWrappedList() {
        ArrayList<ModelVideo> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            five.add(new ModelVideo());
        }
        // Five entries, with item 3 set to null.
        five.set(3, null);
        FBNativeAdAdapter400 adapter = FBNativeAdAdapter400.Builder
                .with("placement", new TradingAdapter(RuntimeEnvironment.getApplication(), five)).build();
        // Ads follow items 1 and 3, so 5 + 2 = 7 rows, with ads at positions 2 and 5.
        assertEquals(7, adapter.getItemCount());
        assertEquals(FBNativeAdAdapter400.TYPE_FB_NATIVE_ADS, adapter.getItemViewType(2));
        assertEquals(FBNativeAdAdapter400.TYPE_FB_NATIVE_ADS, adapter.getItemViewType(5));
        // Row 4 is the wrapped list's item 3, the loading row.
        assertEquals(0, adapter.getItemViewType(4));
        // Row 6 maps back to item 4, a non-null video, so its type comes from the wrapped
        // TradingAdapter.
        assertEquals(1, adapter.getItemViewType(6));
    }
}
