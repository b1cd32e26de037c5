/* Stand-in for Google Mobile Ads (AdMob), which is not served: ads never fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: no banner is ever loaded into it. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
