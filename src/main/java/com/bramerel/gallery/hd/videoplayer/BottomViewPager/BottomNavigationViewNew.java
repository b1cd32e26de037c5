/*
 * A BottomNavigationView subclass that adds no behaviour; its only constructor passes context and
 * XML attributes up, so it is inflated from layouts.
 */
package com.bramerel.gallery.hd.videoplayer.BottomViewPager;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * The bottom bar of the video-status screen.
 */
public class BottomNavigationViewNew extends BottomNavigationView {

    public BottomNavigationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
