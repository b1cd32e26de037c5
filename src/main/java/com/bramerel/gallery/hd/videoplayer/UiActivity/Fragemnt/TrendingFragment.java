/*
 * Shows a single-column, endlessly scrolling list of videos fetched by a form POST, with
 * pull-to-refresh, a retry image and a button that scrolls back to the top. getVideoOnline shows a
 * progress HUD and posts the request through a Volley queue that it creates only when none exists
 * yet. On success it shuffles the parsed videos into mArrayListModelVideo, the list that
 * TradingAdapter and the endless-scroll listener both read. Any failure dismisses the HUD and
 * reveals llInternetNetwork, whose image starts the same load again. onDestroy stops the queue.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.EndlessRecyclerOnScrollListenerNewGrid;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.TradingAdapter;
import com.bramerel.gallery.hd.videoplayer.pbr.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private TradingAdapter mTradingAdapter;
    /**
     * Shared by the adapter, the endless-scroll listener and both load paths; every change to it
     * is followed by notifyDataSetChanged on mTradingAdapter, not on the wrapper adapter set on
     * the RecyclerView.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private KProgressHUD pDialog;
    private FloatingActionButton mFloatingActionButton;
    private DatabaseHandler db;

    private LinearLayout llInternetNetwork;
    private ImageView imgInternetNetwork;
    GridLayoutManager gridLayoutManager;
    private RequestQueue requestQueue;

    /**
     * Allocates the video list once per fragment instance; each call to onCreateView hands this
     * same object to a new TradingAdapter.
     */
    public TrendingFragment() {
        mArrayListModelVideo = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fratra, container, false);
        setHasOptionsMenu(true);

        db = new DatabaseHandler(getActivity());


        mFloatingActionButton = view.findViewById(R.id.mFloatingActionButton);


        mFloatingActionButton = view.findViewById(R.id.mFloatingActionButton);

        imgInternetNetwork = view.findViewById(R.id.imgInternetNetwork);
        // Tapping the offline image sends the same request again; each call creates a new HUD and
        // points pDialog at it.
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideoOnline();
            }
        });
        llInternetNetwork = view.findViewById(R.id.llInternetNetwork);


        // Hidden until the list has scrolled at least three items down, as decided in
        // onFirstVisibleItem.
        mFloatingActionButton.setVisibility(View.GONE);

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the call until the view's message queue runs, so the swipe spinner starts
        // off; the HUD from getVideoOnline shows the first load instead.
        mSwipeRefreshLayout.post(new StopRefreshRunnable());

        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mTradingAdapter = new TradingAdapter(getActivity(), mArrayListModelVideo);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one column, so the grid behaves as a vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);


        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Endless scroll: reshuffle and append the current items again
                Collections.shuffle(mArrayListModelVideo, new Random(System.nanoTime()));
                // addAll copies the list to an array before appending, so the list doubles: 10
                // shuffled items become 20, with the second ten in the same order as the first.
                // current_page is ignored and no request is made.
                mArrayListModelVideo.addAll(mArrayListModelVideo);
                mTradingAdapter.notifyDataSetChanged();
            }

            public void onFirstVisibleItem(int first_item) {
                // For example, a first visible index of 3 shows the button, while 2 or below hides
                // it again.
                if (first_item >= 3) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                } else {
                    mFloatingActionButton.setVisibility(View.GONE);
                }

            }
        });


        // One scroller instance serves every tap; setTargetPosition sets its target again before
        // each start.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                // The button is hidden here, as a side effect of the snap query made during the
                // scroll, so it does not wait for the scroll listener to report an index below 3.
                mFloatingActionButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });


        // The RecyclerView gets a wrapper built from the fb_native string and mTradingAdapter,
        // while list changes are still announced on mTradingAdapter itself.
        FBNativeAdAdapter400 adapter = FBNativeAdAdapter400.Builder.with(getString(R.string.fb_native), mTradingAdapter).build();
        mRecyclerView.setAdapter(adapter);

        // Runs on every view creation, so a rebuilt view fetches again and shows a new shuffled
        // order.
        getVideoOnline();

        return view;
    }

    private void getVideoOnline() {
        // The callbacks dismiss whatever pDialog refers to when they run, not necessarily the HUD
        // created by this call.
        pDialog = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(0.5f);
        pDialog.setCancellable(true);
        pDialog.show();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://api.example/video/api2.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string for a missing key, so only a success value
                    // of exactly 1 counts as a good load.
                    String status = jsonObject.optString("success");
                    if (status.equals("1")) {
                        ArrayList<ModelVideo> arrayListModelVideo;
                        try {
                            // When data is absent, the HUD is dismissed but the list and view
                            // visibility stay as they were.
                            if (jsonObject.has("data")) {
                                arrayListModelVideo = Utility.parseVideos1(jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray());
                                // Seeding with nanoTime gives a different order on each load.
                                Collections.shuffle(arrayListModelVideo, new Random(System.nanoTime()));
                                // New results replace the list, which outlives the fragment's view.
                                mArrayListModelVideo.clear();
                                mArrayListModelVideo.addAll(arrayListModelVideo);

                                mTradingAdapter.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.VISIBLE);
                                llInternetNetwork.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Reached when data is not an array; the list is left unchanged and
                            // the offline view is shown.
                            e.printStackTrace();
                            llInternetNetwork.setVisibility(View.VISIBLE);
                        }

                        pDialog.dismiss();
                    } else {
                        pDialog.dismiss();
                        llInternetNetwork.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    llInternetNetwork.setVisibility(View.VISIBLE);
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network errors, HTTP error codes and timeouts once retries
                // are used up.
                pDialog.dismiss();
                llInternetNetwork.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_name", "Duet_Video");
                return params;
            }
        };
        // Each attempt waits up to 60000 ms (60 s) before timing out; Volley's default retry count
        // and backoff multiplier then apply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every load of this fragment; it stops when the fragment is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Stores the page index under the key pos; VideoStatus passes 2.
     */
    public static TrendingFragment newInstance(int page) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", page);
        TrendingFragment fragment = new TrendingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onRefresh() {
        if (isNetworkConnected()) {
            // The list is cleared before fetching, so the grid stays empty until the response
            // replaces it.
            mArrayListModelVideo.clear();
            mTradingAdapter.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            // An offline refresh also empties the list, leaving an empty grid with the offline
            // view and a toast.
            mArrayListModelVideo.clear();
            mTradingAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }

        // Runs after either branch, so the spinner turned on in the connected branch is cleared at
        // once; from then on progress shows only through the HUD.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Requires the fragment to be attached, since getActivity supplies the system service; returns
     * true whenever ConnectivityManager reports any active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    @Override
    public void onDestroy() {
        // The queue exists only after at least one load; stopping it halts its dispatcher threads,
        // so queued requests no longer run once the fragment is gone.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * A non-static inner class, so it can reach mSwipeRefreshLayout.
     */
    class StopRefreshRunnable implements Runnable {

        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
