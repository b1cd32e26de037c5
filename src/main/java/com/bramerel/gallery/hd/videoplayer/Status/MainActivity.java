/*
 * Sets up the status saver screen: a two-page ViewPager linked to a TabLayout, with FragmentStatus
 * on page 0 and FragmentSaved on page 1. On each page change it looks up the fragment of the new
 * page and calls fragmentBecameVisible, so a page can refresh its content each time it is shown.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bramerel.gallery.hd.videoplayer.R;

/**
 * The status saver: a "Status" tab with the recent WhatsApp statuses and a "Saved" tab with the
 * copies kept in the saved folder.
 */
public class MainActivity extends BaseActivity {
    /**
     * Counts the openings of the details screens, which choose their ad network by it.
     */
    public static int MainActivityAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_main);
        setToolbar("Status Saver");
        final ViewPager pagerStatus = findViewById(R.id.pagerStatus);
        final StatusPagerAdapter adapter = new StatusPagerAdapter(getSupportFragmentManager());
        pagerStatus.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pagerStatus);
        // instantiateItem on a FragmentPagerAdapter returns the fragment already attached for that
        // position and creates one through getItem only when it is missing. Both fragments must
        // implement FragmentInterface, or the cast fails.
        pagerStatus.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((FragmentInterface) adapter.instantiateItem(pagerStatus, position)).fragmentBecameVisible();
            }
        });
    }

    private static class StatusPagerAdapter extends FragmentPagerAdapter {

        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the live statuses and any other position gives the saved list;
            // getCount keeps the position to 0 or 1.
            if (position == 0) {
                return FragmentStatus.newInstance(Utility.STATUS_WHATSAPP);
            }
            return FragmentSaved.newInstance(Utility.STATUS_SAVED);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Status" : "Saved";
        }
    }
}
