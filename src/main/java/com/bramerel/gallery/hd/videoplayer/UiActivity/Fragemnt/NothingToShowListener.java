/*
 * Single-method callback that passes one boolean flag to its implementer.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

public interface NothingToShowListener {

    public void changedNothingToShow(boolean arg) ;

}
