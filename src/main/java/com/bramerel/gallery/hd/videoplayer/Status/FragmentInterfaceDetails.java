/*
 * Like FragmentInterface, but also signals when the fragment is hidden again.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

public interface FragmentInterfaceDetails {
    void fragmentBecameVisible();
    void fragmentBecameHide();
}
