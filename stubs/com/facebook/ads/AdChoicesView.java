/* Stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt here, so ads never fill. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
