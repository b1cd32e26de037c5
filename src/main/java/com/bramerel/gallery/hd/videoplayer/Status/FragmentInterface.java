/*
 * Contract that lets a host tell a fragment it has just become visible.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

public interface   FragmentInterface {
    void fragmentBecameVisible();
}
