/*
 * Callback contract for reporting edit-mode changes and the selected and total item counts while
 * editing.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.view.View;

public interface EditModeListener {
    void changedEditMode(boolean editMode, int selectedCount, int totalCount, View.OnClickListener onClickListener, String title);

    void onItemsSelected(int selectedCount, int totalCount);
}
