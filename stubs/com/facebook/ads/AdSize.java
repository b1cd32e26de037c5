/* Stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt here, so ads never fill. */
package com.facebook.ads;

public enum AdSize {
    RECTANGLE_HEIGHT_250
}
