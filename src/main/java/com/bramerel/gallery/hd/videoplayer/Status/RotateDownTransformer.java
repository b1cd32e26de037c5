package com.bramerel.gallery.hd.videoplayer.Status;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Rotates each page about the middle of its bottom edge as it scrolls: a page one width away
 * stands tilted by 15 degrees.
 */
public class RotateDownTransformer implements ViewPager.PageTransformer {
    private static final float ROTATION = -15f;

    public RotateDownTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(ROTATION * position);
    }
}
