/* Stand-in for the Facebook Audience Network SDK, which is not served: ads never fill. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
