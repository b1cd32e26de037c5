/*
 * Hosts four video pages in a ViewPager and keeps a custom bottom navigation bar in step with it
 * in both directions. Tapping a navigation item moves the pager to a page index, and each page
 * change selects the matching item. The index-to-item mapping must agree in both listeners and in
 * MyPagerAdapter.getItem, which creates the latest, category, trending and favourites pages for
 * indices 0 to 3.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.gallery.hd.videoplayer.BottomViewPager.BottomNavigationViewNew;
import com.bramerel.gallery.hd.videoplayer.R;

public class VideoStatus extends Fragment {

    BottomNavigationViewNew navigation;
    private ViewPager pagerHome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_status, container, false);
        setHasOptionsMenu(true);

        pagerHome = view.findViewById(R.id.pagerHome);

        // The child fragment manager nests the page fragments under this fragment, so they are
        // restored and destroyed along with it.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        pagerHome.setAdapter(adapter);


        navigation = view.findViewById(R.id.navigationnavigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationViewNew.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // An id not listed here returns false and does not move the pager.
                switch (item.getItemId()) {
                    case R.id.navigation_catgory:
                        pagerHome.setCurrentItem(1);
                        return true;
                    case R.id.navigation_popular:
                        pagerHome.setCurrentItem(2);
                        return true;
                    case R.id.navigation_download:
                        pagerHome.setCurrentItem(3);
                        return true;
                    case R.id.navigation_latest:
                        pagerHome.setCurrentItem(0);
                        return true;
                }
                return false;
            }
        });
        // Swipes change the page without touching the bar, so onPageSelected selects the matching
        // item; page 2, for example, selects navigation_popular.
        pagerHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    navigation.setSelectedItemId(R.id.navigation_latest);
                }
                if (position == 1) {
                    navigation.setSelectedItemId(R.id.navigation_catgory);
                }
                if (position == 2) {
                    navigation.setSelectedItemId(R.id.navigation_popular);
                }
                if (position == 3) {
                    navigation.setSelectedItemId(R.id.navigation_download);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        return view;
    }

    //Adapter
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment yet exists for a position, so each
         * page fragment is created once and then kept; each receives its own index as its
         * argument.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return LatestFragment.newInstance(0);
                case 1:
                    return CategoryFragment.newInstance(1);
                case 2:
                    return TrendingFragment.newInstance(2);
                case 3:
                    return FragmentFav.newInstance(3);

            }
            // Not reached while getCount returns 4, since positions stay within 0 to 3.
            return null;
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and the four navigation ids.
            return 4;
        }
    }


}
