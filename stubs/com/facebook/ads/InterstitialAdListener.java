/* Stand-in for the Facebook Audience Network SDK, which is not served: ads never fill. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
