/* Stand-in for Google Mobile Ads (AdMob), which is not served: ads never fill. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
