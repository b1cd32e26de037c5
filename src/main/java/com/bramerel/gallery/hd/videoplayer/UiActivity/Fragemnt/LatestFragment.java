/*
 * Fragment that fetches a list of videos with a Volley POST, shuffles it and shows it in a
 * two-column grid with pull-to-refresh, endless scrolling and a scroll-to-top button. onCreateView
 * builds the views, may start an interstitial ad, wires the scroll listeners and calls
 * getVideoOnline. The reply handlers of getVideoOnline fill mArrayListModelVideo and switch
 * between the grid and the no-network panel. The list is given to the adapter once, and afterwards
 * it is only changed in place, each change followed by notifyDataSetChanged. A static counter on
 * VideoData and a SharedPreferences flag decide which ad network, if any, runs on each view
 * creation.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.EndlessRecyclerOnScrollListenerNewGrid;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoData;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.VideoListAdapterNew1;
import com.bramerel.gallery.hd.videoplayer.pbr.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private FloatingActionMenu fam;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionButton fab4;
    GridLayoutManager gridLayoutManager;
    private InterstitialAd interstitialAd;
    private VideoListAdapterNew1 mVideoListAdapterNew;
    /**
     * Created once and handed to the adapter; code here only clears, refills or appends to it and
     * never reassigns it.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    private KProgressHUD pDialog;
    private ImageView imgInternetNetwork;
    private LinearLayout llInternetNetwork;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DatabaseHandler db;
    private android.support.design.widget.FloatingActionButton mFloatingActionButton;
    private RequestQueue requestQueue;

    /**
     * Builds one listener for the four menu buttons. It toasts the number of the button clicked,
     * treats any view other than fab1 to fab3 as button 4, then closes the menu with animation.
     */
    private View.OnClickListener onButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == fab1) {
                    showToast("1");
                } else if (v == fab2) {
                    showToast("2");
                } else if (v == fab3) {
                    showToast("3");
                } else {
                    showToast("4");
                }
                fam.close(true);
            }
        };
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fralest, container, false);
        setHasOptionsMenu(true);

        MobileAds.initialize(getContext(), getString(R.string.Adinitialize));
        db = new DatabaseHandler(getActivity());
        // Static counter, so it keeps counting across fragment instances within the process; an ad
        // is tried only on every third creation, for example at counts 3, 6 and 9.
        VideoData.FBGoogleAdsLatest++;
        if (VideoData.FBGoogleAdsLatest%3==0){
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("ADCOUNT", Context.MODE_PRIVATE);
                // A missing key defaults to FIRST, so the first ad tried is the Facebook one. The
                // stored value flips on each attempt: at count 3, FIRST becomes SECOND and the
                // Facebook ad loads; at count 6, SECOND becomes FIRST and the Google interstitial
                // loads.
                String restoredText = prefs.getString("ADCOUNTFIRST", "FIRST");
                if (restoredText.equals("FIRST")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ADCOUNTFIRST", "SECOND");
                    editor.commit();
                    editor.apply();
                    setFacebookAds();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ADCOUNTFIRST", "FIRST");
                    editor.commit();
                    editor.apply();
                    interstitialAd = new InterstitialAd(getContext());
                    interstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));

                    // The ad is shown as soon as it finishes loading, which is why the listener is
                    // set before loadInterstitial is called.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();

                        }

                        @Override
                        public void onAdClosed() {
                        }

                    });
                    loadInterstitial();

                }
            } catch (Exception e) {
                System.out.println("" + e.toString());
            }
        }

        mFloatingActionButton = mView.findViewById(R.id.mFloatingActionButton);
        // Hidden until the grid has scrolled past its first three items.
        mFloatingActionButton.setVisibility(View.GONE);
        imgInternetNetwork = mView.findViewById(R.id.imgInternetNetwork);
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideoOnline();
            }
        });

        llInternetNetwork = mView.findViewById(R.id.llInternetNetwork);
        mSwipeRefreshLayout = mView.findViewById(R.id.mSwipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted rather than called directly, so the refresh indicator is cleared once the view is
        // attached and its queue runs.
        mSwipeRefreshLayout.post(new LatestFragment.StopRefreshRunnable());
        mRecyclerView = mView.findViewById(R.id.mRecyclerView);
        mVideoListAdapterNew = new VideoListAdapterNew1(getActivity(), mArrayListModelVideo);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns; the same manager drives the endless-scroll listener and the scroll-to-top
        // action.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);


        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Instead of fetching a new page, this shuffles the loaded videos and appends the
                // list to itself, so each load-more call doubles the item count, for example 20
                // becomes 40 and then 80.
                Collections.shuffle(mArrayListModelVideo, new Random(System.nanoTime()));
                mArrayListModelVideo.addAll(mArrayListModelVideo);
                mVideoListAdapterNew.notifyDataSetChanged();
            }

            public void onFirstVisibleItem(int firstVisibleItem) {

                // Shows the scroll-to-top button once the first visible index reaches 3, meaning
                // the fourth item is at the top, and hides it otherwise.
                if (firstVisibleItem >= 3) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                } else {
                    mFloatingActionButton.setVisibility(View.GONE);
                }
            }

        });

        // One scroller instance is reused for every click. Snapping to start puts item 0 at the
        // top edge, and the button is hidden whenever the scroller asks for its snap preference
        // during the scroll.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                mFloatingActionButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target must be set before each start, because the scroller instance is
                // shared.
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });


        mRecyclerView.setAdapter(mVideoListAdapterNew);

        getVideoOnline();
        return mView;
    }

    /**
     * Shows the Google interstitial only if it exists and has finished loading; otherwise it
     * requests a load, and the listener's onAdLoaded calls back here.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Requires interstitialAd to be set. It skips the request while a load is pending or an ad is
     * ready, so repeated calls do not start duplicate loads.
     */
    private void loadInterstitial() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Creates a new Facebook interstitial on each call and shows it from onAdLoaded once loading
     * completes; the other callbacks do nothing.
     */
    private void setFacebookAds() {
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(getContext(), getString(R.string.fb_Interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAdFB == null || !interstitialAdFB.isAdLoaded()) {
                    return;
                }
                // Check if ad is already expired or invalidated, and do not show ad if that is the case.
                if (interstitialAdFB.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows a cancellable progress dialog and posts the category request; results replace the
     * current list, which outlives the fragment's view.
     */
    public void getVideoOnline() {
        // Cancellable, so the user can dismiss the spinner while the request is pending; each call
        // creates a new dialog and overwrites pDialog.
        pDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        pDialog.setCancellable(true);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "http://videoapi.example/video/api2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string when success is absent, so a missing flag
                    // takes the error branch like any value other than 1.
                    if (jsonObject.optString("success").equals("1")) {

                        try {
                            // If success is 1 but data is absent, the list and views stay as they
                            // were and only the dialog is dismissed.
                            if (jsonObject.has("data")) {
                                ArrayList<ModelVideo> mArrayList = Utility.parseVideos1(jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray());
                                // Seeded from the current nanosecond time, so the order differs
                                // between loads.
                                Collections.shuffle(mArrayList, new Random(System.nanoTime()));
                                // Cleared only after parsing succeeds, so a parse failure leaves
                                // the previous videos in the list.
                                mArrayListModelVideo.clear();
                                mArrayListModelVideo.addAll(mArrayList);
                                mVideoListAdapterNew.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.VISIBLE);
                                llInternetNetwork.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            imgInternetNetwork.setVisibility(View.VISIBLE);
                            llInternetNetwork.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        pDialog.dismiss();
                    } else {
                        pDialog.dismiss();
                        mRecyclerView.setVisibility(View.GONE);
                        imgInternetNetwork.setVisibility(View.VISIBLE);
                        llInternetNetwork.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    mRecyclerView.setVisibility(View.GONE);
                    imgInternetNetwork.setVisibility(View.VISIBLE);
                    llInternetNetwork.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.dismiss();
                llInternetNetwork.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                imgInternetNetwork.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_name", "Full_Screen_Video_Status");

                return params;
            }
        };
        // A 60-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every load of this fragment; it stops when the fragment is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(request);
    }

    /**
     * Stores the position under the key pos in the arguments bundle, which is kept when the
     * fragment is recreated.
     */
    public static LatestFragment newInstance(int pos) {

        Bundle mBundle = new Bundle();
        mBundle.putInt("pos", pos);

        LatestFragment fragment = new LatestFragment();

        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // The list is cleared first, so the grid stays empty until the reply replaces it.
        if (isNetworkConnected()) {
            mArrayListModelVideo.clear();
            mVideoListAdapterNew.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            // With no network, the list is emptied and the panel is shown, but the grid's
            // visibility is left as it was.
            mArrayListModelVideo.clear();
            mVideoListAdapterNew.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);
            imgInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch, so the swipe indicator is turned off at once and the progress
        // dialog remains the visible loading cue.
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * True whenever the system reports an active network; it needs the fragment attached, since it
     * calls getActivity().
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
    @Override
    public void onDestroy() {
        // Null when getVideoOnline was never called.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Inner class, so it reads mSwipeRefreshLayout from the enclosing fragment at the time it
     * runs.
     */
    class StopRefreshRunnable implements Runnable {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
