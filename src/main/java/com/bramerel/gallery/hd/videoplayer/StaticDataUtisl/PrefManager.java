package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's own preferences: this device's key for the video API, and which permissions were
 * asked for already.
 */
public class PrefManager {
    private static final String KEY_UNIQUE = "unique_key";
    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences("video_status", Context.MODE_PRIVATE);
    }

    /**
     * A random id, made on the first call and kept from then on.
     */
    public String getUniqueKey() {
        String key = preferences.getString(KEY_UNIQUE, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UNIQUE, key).apply();
        }
        return key;
    }

    public boolean getPermissionStatus(String permission) {
        return preferences.getBoolean(permission, false);
    }

    public void setPermissionStatus(String permission, boolean asked) {
        preferences.edit().putBoolean(permission, asked).apply();
    }
}
