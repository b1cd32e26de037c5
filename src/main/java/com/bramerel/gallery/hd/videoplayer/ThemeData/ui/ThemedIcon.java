/*
 * Iconics image view whose icon color is taken from the ThemeHelper on refreshTheme. setColor and
 * setIcon(IIcon) both change the drawable that getIcon returns and pass it to the inherited
 * setIcon overload, so an icon must already be set.
 */
package com.bramerel.gallery.hd.videoplayer.ThemeData.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bramerel.gallery.hd.videoplayer.ThemeData.ThemeHelper;
import com.bramerel.gallery.hd.videoplayer.ThemeData.Themed;

public class ThemedIcon extends IconicsImageView implements Themed {


    public ThemedIcon(Context context) {
        this(context, null);
    }

    public ThemedIcon(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    public void refreshTheme(ThemeHelper themeHelper) {
        this.setColor(themeHelper.getIconColor());
    }

    public void setColor(int color) {
        setIcon(this.getIcon().color(color));
    }


    /**
     * The inner call takes the drawable returned by icon(), so it reaches the library's drawable
     * overload, not this method.
     */
    public void setIcon(IIcon icon) {
        setIcon(this.getIcon().icon(icon));
    }
}
