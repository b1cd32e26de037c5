/*
 * Selection callbacks: one item chosen, the selected count out of a total, and whether any item is
 * selected.
 */
package com.bramerel.gallery.hd.videoplayer.DataUtils.AlarmService.items;

public interface ActionsListener {
    void onItemSelected(int selected);

    void onSelectionCountChanged(int count, int total);

    void onSelectMode(boolean isAnySelected);
}
