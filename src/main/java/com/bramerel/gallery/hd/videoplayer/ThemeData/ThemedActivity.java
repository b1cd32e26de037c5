/*
 * Paints views that implement Themed with colours from a ThemeHelper. On every resume, and on
 * every global layout of the window, it walks the content view tree depth first and calls
 * refreshTheme on each Themed view, so views added later also get the colours. Subclasses that
 * override updateUiElements must call super, which does the walk. It also offers helpers for a
 * white toolbar icon and for the status and navigation bar colours.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.gallery.hd.videoplayer.R;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * An activity that paints its toolbar, system bars and every Themed view with the theme's colours
 * each time it resumes.
 */
public class ThemedActivity extends AppCompatActivity implements UiElementInizializer {
    private ThemeHelper themeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any refresh runs, since refreshTheme passes it to every Themed view.
        themeHelper = new ThemeHelper(this);
        // Views added after the activity resumed, such as the pager's pages, are painted as they
        // are laid out.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> refreshTheme(findViewById(android.R.id.content)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUiElements();
    }

    @Override
    @CallSuper
    public void updateUiElements() {
        refreshTheme(findViewById(android.R.id.content));
    }

    private void refreshTheme(View view) {
        if (view instanceof Themed) {
            ((Themed) view).refreshTheme(themeHelper);
        }
        // A Themed view that is also a ViewGroup is painted first, then its children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshTheme(group.getChildAt(i));
            }
        }
    }

    public int getPrimaryColor() {
        return themeHelper.getPrimaryColor();
    }

    public Drawable getToolbarIcon(IIcon icon) {
        return new IconicsDrawable(this).icon(icon).color(Color.WHITE).sizeDp(18);
    }

    public void setStatusBarColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    public void setNavBarColor() {
        // The navigation bar takes the primary colour, while the status bar uses colorPrimaryDark.
        getWindow().setNavigationBarColor(getPrimaryColor());
    }
}
