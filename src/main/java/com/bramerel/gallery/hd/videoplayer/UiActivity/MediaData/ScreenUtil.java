package com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size, in pixels when the unit is "pixel" and in dp otherwise.
 */
public class ScreenUtil {

    public static int getDeviceWidth(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? metrics.widthPixels : (int) (metrics.widthPixels / metrics.density);
    }

    public static int getDeviceHeight(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? metrics.heightPixels : (int) (metrics.heightPixels / metrics.density);
    }
}
