/* Stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt here, so ads never fill. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
