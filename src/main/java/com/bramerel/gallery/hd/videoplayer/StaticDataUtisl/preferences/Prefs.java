package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.preferences;

/**
 * The app's display preferences.
 */
public final class Prefs {

    /**
     * No screen of the app turns animations off.
     */
    public static boolean animationsEnabled() {
        return true;
    }
}
