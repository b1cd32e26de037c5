package com.bramerel.gallery.hd.videoplayer.UiActivity;

import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.find;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.laidOut;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.startServer;
import static com.bramerel.gallery.hd.videoplayer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.CatA;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.CateFent;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.FBNativeAdAdapter400;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.LeFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private VideoApiServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private VideoStatus openFeed() {
        VideoData launcher = Robolectric.buildActivity(VideoData.class).setup().get();
        launcher.findViewById(R.id.btnVideoStatus).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(VideoStatus.class, intent).setup().get();
    }

    private static com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus pager(VideoStatus activity) {
        return find(activity.getSupportFragmentManager(), com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus.class);
    }

    @Test
    public void feedOpensOnLatestWithTheServersVideosInTwoColumns() {
        VideoStatus activity = openFeed();
        LeFrag latest = find(pager(activity).getChildFragmentManager(), LeFrag.class);
        RecyclerView list = latest.getView().findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        laidOut(list);
        String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString();
        assertEquals(true, title.matches("latest (one|two|three)\\.mp4"));
    }

    @Test
    public void categoryTapOpensCatAWithThatCategoryInOneColumnWithAds() {
        VideoStatus activity = openFeed();
        CateFent categories = find(pager(activity).getChildFragmentManager(), CateFent.class);
        RecyclerView list = categories.getView().findViewById(R.id.mRecyclerView);
        // Three categories, and an ad row after the first two.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        laidOut(list);
        int duet = -1;
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row.itemView.findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().equals("Duet Video")) {
                duet = i;
            }
        }
        list.findViewHolderForAdapterPosition(duet).itemView.findViewById(R.id.layoutItemClicked).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Duet_Video", intent.getStringExtra("video_id"));

        CatA category = Robolectric.buildActivity(CatA.class, intent).setup().get();
        RecyclerView videos = category.findViewById(R.id.mRecyclerView);
        waitFor(() -> videos.getAdapter().getItemCount() == 4);
        assertEquals(1, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        assertEquals(FBNativeAdAdapter400.TYPE_FB_NATIVE_ADS, videos.getAdapter().getItemViewType(2));
    }
}
