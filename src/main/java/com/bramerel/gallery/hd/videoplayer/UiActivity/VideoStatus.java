/*
 * Hosts the video-status fragment under a themed toolbar and fills a single banner container with
 * one ad. onCreate sets up the toolbar and puts the fragment into R.id.content, then reads
 * ADCOUNTFIRST from the ADCOUNT preferences. Its default "FIRST" selects a Facebook native banner,
 * and any other stored value selects an AdMob smart banner; both go into
 * native_banner_ad_container. The native banner is only laid out once its load callback confirms
 * the loaded ad is the one requested. updateUiElements repaints the toolbar and system bars from
 * the theme colours.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.ThemeData.ThemedActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoStatus  extends ThemedActivity {

    private com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus mVideoStatus;
    Toolbar toolbar;

    private RelativeLayout nativeBannerAdContainer;
    /**
     * Kept in a field so the load callback can check that the ad it receives is this one.
     */
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adView;

    /**
     * Lets other screens open this one from any Context without building the intent themselves.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VideoStatus.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status);

        toolbar= findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });

        mVideoStatus = new com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VideoStatus();
        // Replacing rather than adding leaves one fragment in the container; the tag lets it be
        // found again by name.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,mVideoStatus,"Alex").commit();

        initUi();

        // Any exception from reading the preference or setting up either ad is printed, and the
        // screen still opens without a banner.
        try {
            SharedPreferences prefs = getSharedPreferences("ADCOUNT", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("ADCOUNTFIRST", "FIRST");

            // A missing preference yields "FIRST", so the Facebook banner is used until some other
            // value is stored.
            if (restoredText.equals("FIRST"))  {
                setFacebookNativeBanner();
            } else {

                AdmobBanner();
            }

        }catch (Exception e){
            System.out.println(""+e.toString());
        }

    }

    private void initUi(){
        setSupportActionBar(toolbar);
    }

    /**
     * Builds the AdMob banner in code with the unit id from resources and adds it to the same
     * container the native banner would use.
     */
    private void AdmobBanner() {

        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.Admob_Banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout bannerContainer = findViewById(R.id.native_banner_ad_container);
        bannerContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setFacebookNativeBanner() {

        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));

        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the current request, including after the
                // field has been cleared.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                inflateAd(nativeBannerAd);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        });

        // Request an ad
        nativeBannerAd.loadAd();
    }

    // Banner_Ad
    private void inflateAd(NativeBannerAd loadedAd) {

        // Clears any earlier view binding on this ad before it is bound to a new layout.
        loadedAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, loadedAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(loadedAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(loadedAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(loadedAd.getAdvertiserName());
        nativeAdSocialContext.setText(loadedAd.getAdSocialContext());
        sponsoredLabel.setText(loadedAd.getSponsoredTranslation());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // as the ad's icon.
        loadedAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    @Override
    @CallSuper
    public void updateUiElements() {
        super.updateUiElements();

        toolbar.setBackgroundColor(getPrimaryColor());
        toolbar.setNavigationIcon(getToolbarIcon(GoogleMaterial.Icon.gmd_arrow_back));
        toolbar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });

        setStatusBarColor();
        setNavBarColor();

    }
}
