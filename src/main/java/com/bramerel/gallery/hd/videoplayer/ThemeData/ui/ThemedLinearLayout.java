/*
 * Linear layout whose background color is chosen from the ThemeHelper by an integer read from the
 * first ThemedLinearLayout XML attribute.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.ThemeData.ThemeHelper;
import com.bramerel.gallery.hd.videoplayer.ThemeData.Themed;

public class ThemedLinearLayout extends LinearLayoutCompat implements Themed {
    /**
     * Color selector: 1 for background, 2 for card background, 3 for primary, 4 for accent; it
     * defaults to 1 when the attribute is absent.
     */
    int color;


    public ThemedLinearLayout(Context context) {
        this(context, null);
    }

    public ThemedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ThemedLinearLayout,
                0, 0
        );

        color = a.getInt(0, 1);
        a.recycle();
    }


    @Override
    public void refreshTheme(ThemeHelper themeHelper) {
        // Any other value leaves the background untouched, so the layout keeps whatever the XML or
        // earlier code set.
        switch (color) {
            case 1:
                this.setBackgroundColor(themeHelper.getBackgroundColor());
                break;
            case 2:
                this.setBackgroundColor(themeHelper.getCardBackgroundColor());
                break;
            case 3:
                this.setBackgroundColor(themeHelper.getPrimaryColor());
                break;
            case 4:
                this.setBackgroundColor(themeHelper.getAccentColor());
                break;
        }
    }
}
