/*
 * Activity that shows one category's videos, fetched from a remote API, with ads picked by a
 * shared counter. onCreate reads the category name from the launch extras or saved state and then
 * calls getVideoOnline. For Duet_Video it uses a one-column TradingAdapter wrapped in a native-ad
 * adapter, and for any other category a two-column VideoListAdapterNew. Both adapters read
 * mArrayListModelVideo, so each change to that list is followed by a notify on whichever adapter
 * the category selected. Network errors replace the grid with a retry view whose image calls
 * getVideoOnline again, and pull-to-refresh clears the list before reloading.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.EndlessRecyclerOnScrollListenerNewGrid;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoData;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.TradingAdapter;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.VideoListAdapterNew;
import com.bramerel.gallery.hd.videoplayer.pbr.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatA extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;
    private FloatingActionButton mFloatingActionButton;
    String categoryName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private VideoListAdapterNew mVideoListAdapterNew;
    private TradingAdapter mTradingAdapter;
    GridLayoutManager gridLayoutManager;
    private ImageView imgBack, imgInternetNetwork;
    private LinearLayout llInternetNetwork;
    private KProgressHUD pDialog;
    private RelativeLayout nativeBannerAdContainer;
    private LinearLayout adView;
    /**
     * The single backing list handed to whichever adapter is built. It is changed in place and
     * never reassigned, so the adapter keeps seeing the current contents.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    private InterstitialAd interstitialAd;

    private NativeBannerAd nativeBannerAd;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        activity = this;

        // VideoData.FBGoogleAdsLatest is a static counter bumped on each creation, so the ad
        // networks alternate between visits. After the bump, an even value such as 2 loads an
        // AdMob banner plus a Facebook interstitial, and an odd value such as 1 loads a Facebook
        // native banner plus an AdMob interstitial.
        VideoData.FBGoogleAdsLatest++;
        if (VideoData.FBGoogleAdsLatest % 2 == 0) {
            AdmobBanner();
            setFacebookAds();
        } else {
            setFacebookNativeBanner();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));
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

        // A fresh launch takes the category from the "video_id" extra, while a recreated activity
        // takes the value that onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                categoryName = null;
            } else {
                categoryName = extras.getString("video_id");
            }
        } else {
            categoryName = (String) savedInstanceState.getSerializable("video_id");
        }


        TextView tvTitle = findViewById(R.id.tvTitle);
        // Concatenating with an empty string turns a null category into the text "null" instead of
        // throwing.
        tvTitle.setText("" + categoryName);
        tvTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);


        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mFloatingActionButton = findViewById(R.id.mFloatingActionButton);
        mFloatingActionButton.setVisibility(View.GONE);

        imgInternetNetwork = findViewById(R.id.imgInternetNetwork);
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoOnline();
            }
        });
        llInternetNetwork = findViewById(R.id.llInternetNetwork);

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs once the layout is attached, which makes sure the refresh spinner
        // starts in the off state.
        mSwipeRefreshLayout.post(new SwipeRefreshStopper());

        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // The layout manager and adapter must match: one column with TradingAdapter here, two
        // columns with VideoListAdapterNew otherwise. Later notify calls repeat the same category
        // check to reach the adapter that was actually built.
        if ("Duet_Video".equals(categoryName)) {
            gridLayoutManager = new GridLayoutManager(activity, 1);
            mTradingAdapter = new TradingAdapter(activity, mArrayListModelVideo);
        } else {
            gridLayoutManager = new GridLayoutManager(activity, 2);
            mVideoListAdapterNew = new VideoListAdapterNew(activity, mArrayListModelVideo);
        }

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Shuffles the loaded items and then appends the list to itself, so each load-more
                // doubles it: 10 items become 20, then 40. The extra rows repeat the same videos
                // in a new order, and no further request is made.
                Collections.shuffle(mArrayListModelVideo, new Random(System.nanoTime()));
                mArrayListModelVideo.addAll(mArrayListModelVideo);

                if ("Duet_Video".equals(categoryName))
                    mTradingAdapter.notifyDataSetChanged();
                else
                    mVideoListAdapterNew.notifyDataSetChanged();
            }

            public void onFirstVisibleItem(int firstVisibleItem) {
                // The scroll-to-top button appears once the item at index 3 (the fourth) is the
                // first visible one, and it hides again when the list is scrolled back above that
                // item.
                if (firstVisibleItem >= 3) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                } else {
                    mFloatingActionButton.setVisibility(View.GONE);
                }
            }
        });

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(activity) {
            @Override
            protected int getVerticalSnapPreference() {
                // Hiding the button while the scroller computes its snap makes it disappear as
                // soon as a scroll to the top starts.
                mFloatingActionButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        // Duet_Video gets the wrapping adapter so that native ads appear inside its list, while
        // other categories bind VideoListAdapterNew directly.
        if ("Duet_Video".equals(categoryName)) {
            FBNativeAdAdapter400 facebookNativeAdapterStaggered400 = FBNativeAdAdapter400.Builder.with(getString(R.string.fb_native), mTradingAdapter).build();
            mRecyclerView.setAdapter(facebookNativeAdapterStaggered400);
        } else {
            mRecyclerView.setAdapter(mVideoListAdapterNew);
        }

        getVideoOnline();
    }

    private void loadInterstitial() {
        // Skips a new request while one is already loading or a loaded ad is still waiting, so
        // repeated calls don't stack requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad if it is ready. Otherwise it starts a load, and the onAdLoaded callback then
     * comes back here to show it.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void AdmobBanner() {
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.Admob_Banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // Uses the same container that the native-banner path fills. Only one of the two paths
        // runs in each onCreate.
        RelativeLayout rl_adView = findViewById(R.id.native_banner_ad_container);
        rl_adView.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setFacebookNativeBanner() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad this activity requested
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);

        // Request an ad
        nativeBannerAd.loadAd();
    }

    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Clears any earlier view registration before the ad is bound to the newly inflated
        // layout.
        nativeBannerAd.unregisterView();
        // Add the Ad view into the ad container
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so the container's layout params apply, and then added
        // to the container explicitly.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(adView);

        // Add the AdChoicesView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // The button is made INVISIBLE rather than GONE, so the layout keeps its space when the ad
        // has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Clickable areas of the ad
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Click handling is registered for the title and the call-to-action button, with the icon
        // view passed alongside the root layout.
        nativeBannerAd.registerViewForInteraction(adView, nativeIconView, clickableViews);
    }
    private void setFacebookAds() {
        // A final local, so the listener checks the same instance that was loaded. No field holds
        // it after this method returns.
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_Interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
                // Shown at once when loaded, unless the ad reports that it is not loaded or it has
                // already been invalidated.
                if (interstitialAdFB == null || !interstitialAdFB.isAdLoaded()) {
                    return;
                }
                if (interstitialAdFB.isAdInvalidated()) {
                    return;
                }
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    /**
     * Posts the category name to the API and appends the parsed videos to the shared list, without
     * clearing what is already there.
     */
    public void getVideoOnline() {
        // A new cancellable spinner is created on every call and stored in pDialog, and each
        // response or error path dismisses it.
        pDialog = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        pDialog.setCancellable(true);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "http://videoapi.example/api/api2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The list is filled only when success is "1" and a "data" array is present. A
                    // success response without "data" just dismisses the spinner and leaves the
                    // current views as they are.
                    if (obj.optString("success").equals("1")) {

                        try {
                            if (obj.has("data")) {
                                ArrayList<ModelVideo> arrayListModelVideo = Utility.parseVideos1(obj.has("data") ? obj.getJSONArray("data") : new JSONArray());
                                // New results are shuffled before being appended, so a refresh
                                // shows the same set in a different order.
                                Collections.shuffle(arrayListModelVideo, new Random(System.nanoTime()));
                                mArrayListModelVideo.addAll(arrayListModelVideo);

                                if ("Duet_Video".equals(categoryName))
                                    mTradingAdapter.notifyDataSetChanged();
                                else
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
                        // Any success value other than "1" is handled like a network failure and
                        // shows the retry view.
                        pDialog.dismiss();
                        mRecyclerView.setVisibility(View.GONE);
                        imgInternetNetwork.setVisibility(View.VISIBLE);
                        llInternetNetwork.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Also reached when the top-level body is not valid JSON, which falls back to
                    // the retry view.
                    pDialog.dismiss();
                    mRecyclerView.setVisibility(View.GONE);
                    imgInternetNetwork.setVisibility(View.VISIBLE);
                    llInternetNetwork.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                llInternetNetwork.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                imgInternetNetwork.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("category_name", categoryName);

                return params;
            }
        };
        // Allows 60000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every load of this screen; it stops when the screen is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back on recreation.
        outState.putString("video_id", categoryName);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Static factory for LatestFragment that passes the position as the "pos" argument. It does
     * not touch this activity's state.
     */
    public static LatestFragment newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        LatestFragment fragment = new LatestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Both branches empty the list first, so the grid is cleared whether or not a reload can
        // start.
        if (isNetworkConnected()) {
            mArrayListModelVideo.clear();
            if ("Duet_Video".equals(categoryName))
                mTradingAdapter.notifyDataSetChanged();
            else
                mVideoListAdapterNew.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mArrayListModelVideo.clear();
            if ("Duet_Video".equals(categoryName))
                mTradingAdapter.notifyDataSetChanged();
            else
                mVideoListAdapterNew.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);
            imgInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(activity, "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch, so the swipe indicator stops right away and the spinner from
        // getVideoOnline becomes the visible loading cue.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports any active network.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Stops the swipe indicator. It is posted once from onCreate.
     */
    class SwipeRefreshStopper implements Runnable {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
