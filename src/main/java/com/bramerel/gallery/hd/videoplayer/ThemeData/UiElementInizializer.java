/*
 * Single no-argument callback; implementers decide which UI elements updateUiElements refreshes.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData;

public interface UiElementInizializer {
    void updateUiElements();
}
