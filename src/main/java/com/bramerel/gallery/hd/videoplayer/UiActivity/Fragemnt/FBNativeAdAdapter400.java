/*
 * Wraps another RecyclerView adapter and inserts a native ad row after every adItemInterval real
 * items. Positions are translated, so the wrapped adapter only sees its own indices. The Builder
 * fills a Param with defaults and options, and the constructor checks it against an optional
 * GridLayoutManager before installing a span lookup. Ad rows nest the ad item layout inside a
 * container layout. Each bind clears that container and requests a new native ad, which is
 * rendered into it when it loads.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.bramerel.gallery.hd.videoplayer.R;
import com.rockerhieu.rvadapter.RecyclerViewAdapterWrapper;

/**
 * A {@link RecyclerViewAdapterWrapper} which wraps a given {@link RecyclerView.Adapter} of any type and shows a
 * Facebook native ad item every {@code adItemInterval} items.
 */
public class FBNativeAdAdapter400 extends RecyclerViewAdapterWrapper {

    /**
     * With an interval of 2, wrapped items sit at positions 0, 1, 3, 4, 6 and so on, and ads sit
     * at 2, 5 and 8.
     */
    public static final int DEFAULT_AD_ITEM_INTERVAL = 2;
    /**
     * The wrapped adapter must not use 900 as a view type of its own, or its rows would be created
     * and bound as ad rows.
     */
    public static final int TYPE_FB_NATIVE_ADS = 900;

    private final Param mParam;

    public static class Builder {
        private final Param mParam;

        private Builder(Param param) {
            mParam = param;
        }

        /**
         * Every build starts from these defaults; the other Builder methods each overwrite only
         * their own fields.
         */
        public static Builder with(String placementId, RecyclerView.Adapter adapterToWrap) {
            Param p = new Param();
            p.facebookPlacementId = placementId;
            p.adapter = adapterToWrap;
            p.adItemInterval = DEFAULT_AD_ITEM_INTERVAL;
            p.itemContainerLayoutRes = R.layout.item_facebook_native_ad_outline;
            p.itemContainerId = R.id.ad_container;
            p.forceReloadAdOnBind = true;
            return new Builder(p);
        }

        public Builder adItemInterval(int adItemInterval) {
            mParam.adItemInterval = adItemInterval;
            return this;
        }

        public Builder adLayout(@LayoutRes int itemContainerLayoutRes, @IdRes int itemContainerId) {
            mParam.itemContainerLayoutRes = itemContainerLayoutRes;
            mParam.itemContainerId = itemContainerId;
            return this;
        }

        /**
         * Passing a grid turns on both the divisibility check and the custom span lookup in the
         * constructor.
         */
        public Builder enableSpanRow(GridLayoutManager gridLayoutManager) {
            mParam.gridLayoutManager = gridLayoutManager;
            return this;
        }

        public Builder forceReloadAdOnBind(boolean forceReloadAdOnBind) {
            mParam.forceReloadAdOnBind = forceReloadAdOnBind;
            return this;
        }

        public FBNativeAdAdapter400 build() {
            return new FBNativeAdAdapter400(mParam);
        }
    }

    /**
     * The Builder hands this same object to the adapter, so Builder setters called after build
     * also change the built adapter's settings.
     */
    private static class Param {
        /*required*/String facebookPlacementId;
        /*required*/RecyclerView.Adapter adapter;

        /*required*/int adItemInterval;
        @LayoutRes int itemContainerLayoutRes;
        @IdRes int itemContainerId;

        boolean forceReloadAdOnBind;

        GridLayoutManager gridLayoutManager;

    }

    /**
     * assertConfig runs before setSpanAds, so an invalid interval throws before the grid's span
     * lookup is replaced.
     */
    private FBNativeAdAdapter400(Param param) {
        super(param.adapter);
        mParam = param;
        assertConfig();
        setSpanAds();
    }

    private void assertConfig() {

        if(mParam.gridLayoutManager != null){
            int spanCount = mParam.gridLayoutManager.getSpanCount();

            // Example: an interval of 2 with 1 column passes, while an interval of 2 with 3
            // columns throws because 2 % 3 is 2.
            if(mParam.adItemInterval % spanCount != 0){
                throw new IllegalArgumentException(String.format("The adItemInterval (%d) is not divisible by number of columns in GridLayoutManager (%d)",
                        mParam.adItemInterval, spanCount));
            }
        }
    }

    /**
     * Subtracts the number of ads that come before a position. With an interval of 2, position 4
     * gives 4 - 5/3 = 3 and position 6 gives 6 - 7/3 = 4. The result is meaningful only for non-ad
     * positions.
     */
    private int convertAdPosition2OrgPosition(int position){
        int adItemInterval = mParam.adItemInterval;
        return position - (position + 1) / (adItemInterval + 1);
    }

    @Override
    public int getItemCount() {
        int orgItemCount = super.getItemCount();
        // Adds one ad per full group of interval items. With an interval of 2, 5 items give 5 + 2
        // = 7 rows, and 4 items give 6 rows with the last row an ad. An empty wrapped adapter
        // gives 0 rows, and an interval of 0 divides by zero here.
        return orgItemCount + (orgItemCount / mParam.adItemInterval);
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions report TYPE_FB_NATIVE_ADS; every other position asks the wrapped adapter,
        // using the translated index.
        if (isAdPosition(position)) {
            return TYPE_FB_NATIVE_ADS;
        } else {
            return super.getItemViewType(convertAdPosition2OrgPosition(position));
        }
    }

    private boolean isAdPosition(int position){
        // Every (interval + 1)-th row is an ad: with an interval of 2, positions 2, 5 and 8
        // satisfy (p + 1) % 3 == 0.
        return (position + 1) % (mParam.adItemInterval + 1) == 0;
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return !(netInfo == null || !netInfo.isConnectedOrConnecting());
    }


    private void nativeAds(final Context mContext, final AdViewHolder adHolder, final LinearLayout laContainerAd) {
        // Builds a fresh NativeAd from the fb_native string resource on each call, so every bind
        // requests a new ad.
        final NativeAd nativeAd = new NativeAd(mContext, mContext.getString(R.string.fb_native));
        // Set an AdListener
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // May run after the holder has been rebound; the rendered 400-height template is
                // appended to the container captured when the request was made.
                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes();
                nativeAdViewAttributes.setBackgroundColor(Color.WHITE);
                nativeAdViewAttributes.setTitleTextColor(Color.BLACK);
                nativeAdViewAttributes.setButtonTextColor(Color.WHITE);
                nativeAdViewAttributes.setButtonColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

                View adView = NativeAdView.render(mContext, nativeAd, NativeAdView.Type.HEIGHT_400, nativeAdViewAttributes);
                laContainerAd.addView(adView);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            // Load failures are ignored, leaving the container empty after onBindAdViewHolder
            // cleared it.
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        // Loading is asynchronous; nothing is added to the container until onAdLoaded runs.
        nativeAd.loadAd();
    }

    public void onBindAdViewHolder(RecyclerView.ViewHolder holder) {
        // Clear the ad container and load a fresh ad into it
        final AdViewHolder adViewHolder = (AdViewHolder) holder;

        // Removing the old children first keeps a recycled holder from showing an earlier ad
        // alongside the new one.
        if (adViewHolder.nativeAdContainer != null) {
            adViewHolder.nativeAdContainer.removeAllViews();
        }
        nativeAds(adViewHolder.getContext(), adViewHolder, adViewHolder.nativeAdContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows go to the ad binder; other rows reach the wrapped adapter with their ad-free
        // index, so with an interval of 2, position 3 binds wrapped item 2.
        if (getItemViewType(position) == TYPE_FB_NATIVE_ADS) {
            onBindAdViewHolder(holder);
        } else {
            super.onBindViewHolder(holder, convertAdPosition2OrgPosition(position));
        }
    }

    public RecyclerView.ViewHolder onCreateAdViewHolder(ViewGroup parent) {
        // Inflates the configurable outline layout, then places the fixed ad item layout inside
        // the view with itemContainerId. That id must exist in the outline layout, or addView is
        // called on null.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View container = inflater.inflate(mParam.itemContainerLayoutRes, parent, false);
        ViewGroup itemContainer = container.findViewById(mParam.itemContainerId);
        LinearLayout adItem = (LinearLayout) inflater.inflate(R.layout.item_facebook_native_ad, parent, false);
        itemContainer.addView(adItem);
        // The holder looks up its views across the whole inflated tree, the outline plus the
        // nested ad item.
        return new AdViewHolder(container);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FB_NATIVE_ADS ? onCreateAdViewHolder(parent) : super.onCreateViewHolder(parent, viewType);
    }

    private void setSpanAds(){
        if(mParam.gridLayoutManager == null){
            return;
        }

        // The previous lookup is kept so that ad rows can still take the span size it gave them.
        final GridLayoutManager.SpanSizeLookup spanSizeLookup = mParam.gridLayoutManager.getSpanSizeLookup();

        mParam.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows use the previous lookup's size for their position; every other row takes
                // one span.
                if (isAdPosition(position)) {
                    return spanSizeLookup.getSpanSize(position);
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Caches the views of one ad row, looked up once when the row is created.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout nativeAdContainer;
        LinearLayout adChoicesContainer;
        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        MediaView nativeAdMedia;
        TextView nativeAdSocialContext;
        TextView nativeAdBody;
        Button nativeAdCallToAction;

        boolean loaded;

        AdViewHolder(View view) {

            super(view);
            //... Store/cache ad views
            nativeAdContainer = view.findViewById(R.id.native_ad_unit);
            nativeAdIcon = view.findViewById(R.id.native_ad_icon);
            nativeAdTitle = view.findViewById(R.id.native_ad_title);
            nativeAdMedia = view.findViewById(R.id.native_ad_media);
            nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            nativeAdBody = view.findViewById(R.id.native_ad_body);
            nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);

            loaded = false;
        }

        /**
         * Relies on the inflated layout containing native_ad_unit; otherwise nativeAdContainer is
         * null and this call throws.
         */
        public Context getContext() {
            return nativeAdContainer.getContext();
        }
    }
}
