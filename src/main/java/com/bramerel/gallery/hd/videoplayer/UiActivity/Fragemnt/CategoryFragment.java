/*
 * Loads the videos of one fixed category from a remote endpoint and shows them in a single-column
 * list. The list's adapter is wrapped by FBNativeAdAdapter400, so ad rows appear between the
 * items. onCreateView wires the views and starts the first load. getVideoOnline posts the request
 * through a Volley queue, and its callbacks rewrite the shared list, dismiss the progress HUD and
 * switch between the list and the offline panel. Swipe-to-refresh and a tap on the offline image
 * both call getVideoOnline again.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.PrefManager;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.CategoryAdapterNew;
import com.bramerel.gallery.hd.videoplayer.pbr.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    GridLayoutManager gridLayoutManager;
    private PrefManager prefManager;
    private DatabaseHandler db;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Backing list handed to CategoryAdapterNew; every clear or addAll in this class is followed
     * by notifyDataSetChanged so the list and its ad wrapper recount their rows.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    private CategoryAdapterNew mCategoryAdapter;
    LinearLayout nativeAdContainer;
    /**
     * Reassigned by every getVideoOnline call; the request callbacks dismiss whatever HUD this
     * field holds when they run.
     */
    private KProgressHUD pDialog;
    private ImageView imgInternetNetwork;
    private LinearLayout llInternetNetwork;
    /**
     * Created on the first load and reused afterwards; it stays null until then, which onDestroy
     * checks.
     */
    private RequestQueue requestQueue;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fracate, container, false);
        setHasOptionsMenu(true);
        prefManager = new PrefManager(getActivity());
        db = new DatabaseHandler(getActivity());
        nativeAdContainer = root.findViewById(R.id.native_ad_container);


        mFloatingActionButton = root.findViewById(R.id.mFloatingActionButton);
        // The button is only looked up to be hidden; no listener is attached to it here.
        mFloatingActionButton.setVisibility(View.GONE);
        imgInternetNetwork = root.findViewById(R.id.imgInternetNetwork);
        // Tapping the offline image reloads directly, without the connectivity check that
        // onRefresh makes.
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideoOnline();
            }
        });
        llInternetNetwork = root.findViewById(R.id.llInternetNetwork);

        mSwipeRefreshLayout = root.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the call until after the current layout pass, so the refresh indicator
        // starts switched off once the view is ready.
        mSwipeRefreshLayout.post(new StopRefreshRunnable());


        mRecyclerView = root.findViewById(R.id.mRecyclerView);
        mCategoryAdapter = new CategoryAdapterNew(getActivity(), mArrayListModelVideo);


        // One span gives a single-column list; enableSpanRow is not called, so the ad wrapper
        // skips its grid check and span lookup.
        gridLayoutManager = new GridLayoutManager(getActivity(),1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The RecyclerView gets the ad wrapper, not mCategoryAdapter, so item positions it
        // sees include ad rows.
        mRecyclerView.setAdapter(FBNativeAdAdapter400.Builder.with(getString(R.string.fb_nativeBanner), mCategoryAdapter)
                .build());

        // Every onCreateView, including one after the view is recreated, fires a fresh request.
        getVideoOnline();


        return root;


    }



    /**
     * Each call builds its own progress HUD; the fragment keeps one request queue for all of them. A reply with success "1" and a
     * "data" array replaces the list. A network error or an unparseable reply shows the offline
     * panel instead.
     */
    public void getVideoOnline() {

        pDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        pDialog.setCancellable(true);
        pDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        // Volley sends this map form-encoded in the POST body, through the getParams override
        // below.
        params.put("category_name", "Full_Screen_Video_Status");


        StringRequest request;
        request = new StringRequest(StringRequest.Method.POST, "http://media-api.example/video/api1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is emptied as soon as any reply arrives, so a failed or
                        // malformed reply leaves it empty rather than showing stale items.
                        mArrayListModelVideo.clear();
                        mCategoryAdapter.notifyDataSetChanged();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "success" value of exactly "1" fills the list. Any other value
                            // shows the offline panel.
                            if (jsonObject.optString("success").equals("1")) {
                                try {
                                    // If success is "1" but the reply has no data key, the list
                                    // stays empty and only the HUD is dismissed; the panels keep
                                    // their previous visibility.
                                    if (jsonObject.has("data")) {
                                        JSONArray data = jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray();
                                        ArrayList<ModelVideo> mCat = Utility.parseCategory(data);
                                        // Seeding with the current nanosecond time gives a
                                        // different order on each load; for example, items A,B,C
                                        // may come back as C,A,B.
                                        Collections.shuffle(mCat, new Random(System.nanoTime()));
                                        mArrayListModelVideo.addAll(mCat);

                                        mCategoryAdapter.notifyDataSetChanged();
                                        // The offline panel is swapped for the list only after the
                                        // rows have been added.
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        llInternetNetwork.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    // Reached when data is not a JSON array or parsing throws
                                    // JSONException; the HUD is still dismissed after this block.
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
                            // Catches a reply body that is not JSON at all, along with any other
                            // exception thrown in the block, and shows the offline panel.
                            pDialog.dismiss();
                            mRecyclerView.setVisibility(View.GONE);
                            imgInternetNetwork.setVisibility(View.VISIBLE);
                            llInternetNetwork.setVisibility(View.VISIBLE);

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // Volley calls this on a non-2xx status or once the retries run out; the
                        // list is hidden, but its contents are not cleared.
                        pDialog.dismiss();
                        llInternetNetwork.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        imgInternetNetwork.setVisibility(View.VISIBLE);


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }


        };

        // Each attempt allows 60 000 ms, with one retry. With a backoff multiplier of 1.0, Volley
        // doubles the retry's timeout to 120 000 ms, so an unreachable host can take about three
        // minutes to reach onErrorResponse.
        int socketTimeout = 1000 * 60;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);


        // One queue serves every load of this fragment; it stops when the fragment is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(request);

    }


    /**
     * Stores the position under "pos" in the arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static CategoryFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        CategoryFragment f = new CategoryFragment();
        f.setArguments(bundle);
        return f;
    }


    /**
     * With a network, the list is cleared and reloaded while the HUD shows progress. Without one,
     * the list is cleared and the offline panel and a toast appear. In both cases the final
     * setRefreshing(false) turns the swipe indicator off.
     */
    @Override
    public void onRefresh() {
        if (isNetworkConnected()) {
            mArrayListModelVideo.clear();
            mCategoryAdapter.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);

        } else {
            mArrayListModelVideo.clear();
            mCategoryAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);
            imgInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }

        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns true whenever an active network object exists, without checking whether it is
     * actually connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not started after the
        // fragment is gone.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Posted from onCreateView to clear the refresh indicator after layout.
     */
    class StopRefreshRunnable implements Runnable {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


}
