/*
 * Full-screen activity that pages through a list of ModelSaved items, one FragmentSavedDetails per
 * page, starting at a given position. The list, position and status come from the launching intent
 * or, after recreation, from the saved state; onSaveInstanceState writes them back under the same
 * keys. Each page change records the new position, tells the selected fragment it became visible,
 * and tells its neighbours they are hidden. The floating button acts on the recorded position:
 * with Utility.STATUS_WHATSAPP it copies the file into the saved directory, otherwise it shares
 * the file. Each opening also loads one interstitial ad, alternating between two ad networks.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.gallery.hd.videoplayer.R;

import java.util.ArrayList;

public class SavedDetails extends BaseActivity {

    public static final String EXTRA_LIST_MODEL_STATUS = "model_saved";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_STATUS = "saved";
    private int position = 0;//0's based
    private ArrayList<ModelSaved> listModels;
    private ImageView fabDownloadStatus;
    private ViewPager pagerStatus;
    private Toolbar toolbar;
    private int status;


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_FORCE_NOT_FULLSCREEN before setting FLAG_FULLSCREEN lets the window hide
        // the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.status_details);
        /*Facebook ads*/

        MainActivity.MainActivityAds++;
        // Any exception during ad setup is only printed, so the screen still opens, just without
        // an ad.
        try {
            // MainActivity.MainActivityAds is a shared static counter raised on every opening.
            // Even counts load the Facebook interstitial and odd counts load the AdMob one. For
            // example, a count of 3 goes to AdMob and the next opening, at 4, goes to Facebook.
            if (MainActivity.MainActivityAds % 2 == 0) {
                setFacebookAds();
            }else{
                MobileAds.initialize(this,getString(R.string.Adinitialize));
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));
                // The AdMob ad is shown as soon as it finishes loading; closing it does nothing
                // further.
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
        /*Facebook ads*/
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so a recreated activity keeps the page
            // the user had reached. The defaults are position 0 and Utility.STATUS_WHATSAPP.
            listModels = (ArrayList<ModelSaved>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt("status", Utility.STATUS_WHATSAPP);
        } else {
            listModels = (ArrayList<ModelSaved>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra("status", Utility.STATUS_WHATSAPP);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pagerStatus = findViewById(R.id.pagerStatus);
        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);
        // Only Utility.STATUS_WHATSAPP gets the download icon; every other status gets the share
        // icon. This matches the branch in the button's click handler.
        if (status == Utility.STATUS_WHATSAPP) {
            fabDownloadStatus.setImageResource(R.drawable.ic_file_download_black_24dp);
        } else {
            fabDownloadStatus.setImageResource(R.drawable.ic_share_black_48dp);
        }
        /* *
         * If Array Length Is Geater Then We Will Load it
         * Else finish it
         * */
        try {
            // An out-of-range position, which includes any position in an empty list, throws
            // IndexOutOfBoundsException here. The catch at the end then shows a toast and finishes
            // the activity.
            final ModelSaved modelStatus = listModels.get(position);
            // isPlayingStart stays true only when the first shown item is a video, and it gates
            // the initial fragmentBecameVisible call below.
            if (modelStatus.fileType != Utility.FILE_TYPE_VIDEO) {
                isPlayingStart = false;
            }

            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);
            pagerStatus.setCurrentItem(position);
            // Posted so it runs on a later pass of the main looper, after the pager has its
            // adapter and current item. On a FragmentPagerAdapter, instantiateItem returns the
            // fragment already added for that position, or creates one.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        FragmentInterfaceDetails fragmentToStatusPlay = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                        if (fragmentToStatusPlay != null) {
                            fragmentToStatusPlay.fragmentBecameVisible();
                        }
                    }
                }
            });

            try {
                // The transformer is created by reflection from its class. If that fails, the
                // stack trace is printed and the pager keeps working without the effect.
                pagerStatus.setPageTransformer(true, new TransformerItem(RotateDownTransformer.class).clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position field, which onPageSelected keeps in step with the
                    // visible page.
                    ModelSaved modelStatus = listModels.get(position);
                    if (status == Utility.STATUS_WHATSAPP) {
                        copyTask(modelStatus);
                    } else {
                        Utility.shareVideoAndImage(SavedDetails.this, modelStatus.filePath);
                    }
                }
            });

            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stores the selected page for the floating button and for
                    // onSaveInstanceState.
                    SavedDetails.this.position = position;
                    FragmentInterfaceDetails fragToStartStatus = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                    if (fragToStartStatus != null) {
                        fragToStartStatus.fragmentBecameVisible();
                    }
                    // Hides the pages on each side of the current one, where they exist. For
                    // example, with 5 items and page 4 selected only page 3 is hidden, and with
                    // page 0 selected only page 1 is hidden.
                    if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                        FragmentInterfaceDetails fragToStopStatus = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position + 1);
                        if (fragToStopStatus != null) {
                            fragToStopStatus.fragmentBecameHide();
                        }
                    }
                    if (pagerStatus.getCurrentItem() > 0) {
                        FragmentInterfaceDetails fragToStopStatus = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position - 1);
                        if (fragToStopStatus != null) {
                            fragToStopStatus.fragmentBecameHide();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // Reached when the starting position is outside the list: the user sees a toast and
            // the screen closes.
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }


    private InterstitialAd interstitialAd;

    /**
     * Shows the AdMob ad when it is ready, otherwise asks for a load.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // A new request is made only while no ad is loading or loaded, so repeated calls do not
        // stack requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    /**
     * Creates and loads a Facebook interstitial. Its listener shows the ad on load, but returns
     * early if the ad is not loaded or has been invalidated. Errors, clicks and dismissals are
     * ignored.
     */
    private void setFacebookAds() {
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(SavedDetails.this, getString(R.string.fb_Interstitial));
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
                // Check if interstitialAdFB is loaded and ready to be displayed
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared Utility.interstitialAdsCounter to 0 whenever this screen is destroyed.
        Utility.interstitialAdsCounter = 0;
    }

    /**
     * Starts true. onCreate clears it when the first item is not a video, so the posted runnable
     * then skips fragmentBecameVisible for the opening page.
     */
    boolean isPlayingStart = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the three values under the keys that onCreate reads back, including the literal
        // "status" key.
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt("status", status);
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves one page forward and does nothing on the last page. For example, with 3 items and page
     * 2 showing, the check 2 < 2 fails. The null check covers calls made before onCreate has set
     * the pager.
     */
    public void changeNextTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Moves one page back and does nothing on page 0. Like the forward move, it is skipped while
     * the pager is still null.
     */
    public void changePreviousTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() >= 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one FragmentSavedDetails per list item on demand, and its count is the list size.
     * FragmentPagerAdapter keeps the created fragments in the fragment manager, which is why
     * instantiateItem above can hand them back.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {

        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentSavedDetails.newInstance(listModels.get(position));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }

    /**
     * Pairs a page transformer class with its simple name, which toString returns.
     */
    private static final class TransformerItem {
        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Unlike the adapter's copy, this one reports an existing file with an "Already downloaded"
     * toast. After a save it leaves listModels unchanged, so the page stays in the pager. The copy
     * runs in the background behind a non-cancelable dialog.
     */
    private void copyTask(final ModelSaved modelStatus) {
        Log.d("myFilName", modelStatus.toString());
        if (Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            Utility.showToast(getApplicationContext(), "Already downloaded");
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(SavedDetails.this);
                    dialog.setMessage("Downloading......");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return (Utility.copyFileInSavedDir(modelStatus.filePath));
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    super.onPostExecute(isSuccess);
                    // The dialog is dismissed 1000 ms later, and only if it is still showing then.
                    new Handler().postDelayed(new DismissDialogAfterDelay(), 1000);
                    if (isSuccess) {
                        Utility.showToast(getApplicationContext(), "Status saved");
                    } else {
                        Utility.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                class DismissDialogAfterDelay implements Runnable {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }
}
