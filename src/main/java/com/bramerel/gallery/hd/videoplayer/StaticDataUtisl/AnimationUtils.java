package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.preferences.Prefs;

/**
 * Both helpers read Prefs.animationsEnabled() on every call, so a changed preference applies to
 * the next view that asks.
 */
public class AnimationUtils {

    /**
     * Return the given item animator (for recycler adapter items) based on
     * user preference.
     *
     * @return Null in case animations were disabled by the user. The given
     * animator otherwise.
     */
    public static RecyclerView.ItemAnimator getItemAnimator(RecyclerView.ItemAnimator recyclerAnimator) {
        // RecyclerView treats a null item animator as having no item animations.
        return Prefs.animationsEnabled() ? recyclerAnimator : null /* Disable animations */;
    }

    /**
     * Return the given page animator (for view pager adapter items) based on
     * user preference.
     *
     * @return Null in case animations were disabled by the user.
     * The given transformer otherwise.
     */
    public static ViewPager.PageTransformer getPageTransformer(ViewPager.PageTransformer pagerAnimator) {
        if (!Prefs.animationsEnabled())
            return null;

        return pagerAnimator;
    }

}
