/*
 * Resolves the app's named theme colours to colour ints through ContextCompat.getColor, using the
 * context given at construction. Each getter reads the resource on every call rather than keeping
 * a cached value.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bramerel.gallery.hd.videoplayer.R;

/**
 * The theme's colours, from the app's colour resources.
 */
public class ThemeHelper {
    private final Context context;

    public ThemeHelper(Context context) {
        this.context = context;
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    public int getPrimaryColor() {
        return color(R.color.colorPrimary);
    }

    public int getAccentColor() {
        return color(R.color.colorAccent);
    }

    public int getIconColor() {
        return color(R.color.iconColor);
    }

    public int getBackgroundColor() {
        return color(R.color.backgroundColor);
    }

    public int getCardBackgroundColor() {
        return color(R.color.cardBackgroundColor);
    }
}
