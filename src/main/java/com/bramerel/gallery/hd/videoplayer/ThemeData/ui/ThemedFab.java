/*
 * Floating action button with a white icon whose name comes from the first ThemedFab XML
 * attribute, read when the view is built. setIcon only stores a new drawable in mIcon. The button
 * shows that drawable, and takes the helper's accent color as its background tint, only when
 * refreshTheme runs, so refreshTheme must follow any icon change.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.ThemeData.ThemeHelper;
import com.bramerel.gallery.hd.videoplayer.ThemeData.Themed;

public class ThemedFab extends FloatingActionButton implements Themed {

    private IconicsDrawable mIcon = null;

    public ThemedFab(Context context) {
        this(context, null);
    }

    public ThemedFab(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedFab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray styledAttributes = this.getContext().obtainStyledAttributes(
                attrs, R.styleable.ThemedFab);

        // When the view is built from code, attrs is null, no attribute is found and getString
        // gives null, which is passed on to setIcon.
        String sIcon = styledAttributes.getString(0);
        this.setIcon(sIcon);
        styledAttributes.recycle();
    }


    @Override
    public void refreshTheme(ThemeHelper helper) {
        setBackgroundTintList(ColorStateList.valueOf(helper.getAccentColor()));
        setImageDrawable(mIcon);
    }

    public void setIcon(IIcon icon) {
        mIcon = new IconicsDrawable(getContext()).icon(icon).color(Color.WHITE);
    }

    public void setIcon(String icon) {
        mIcon = new IconicsDrawable(getContext()).icon(icon).color(Color.WHITE);
    }
}
