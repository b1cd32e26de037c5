/* Stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt here, so ads never fill. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view: no banner is ever loaded into it. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
