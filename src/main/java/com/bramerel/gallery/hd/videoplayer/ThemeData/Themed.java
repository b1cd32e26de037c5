/*
 * Lets a view restyle itself from a ThemeHelper whenever refreshTheme is called.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData;

public interface Themed {
    void refreshTheme(ThemeHelper themeHelper);

}
