package com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The player's surface, sized to the video by the screen-size mode: "Fit Screen" keeps the aspect
 * ratio inside the given area, "Stretch" fills it, "Crop" covers it keeping the aspect ratio, and
 * "Original" shows the video at its own size. Zoom steps the size between half and four times the
 * video's own size.
 */
public class ResizeSurfaceView extends SurfaceView {
    private int videoWidth;
    private int minWidth;
    private int maxWidth;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float widthScale = (float) surfaceWidth / videoWidth;
        float heightScale = (float) surfaceHeight / videoHeight;
        switch (mode) {
            case "Stretch":
                setSize(surfaceWidth, surfaceHeight);
                break;
            case "Crop":
                setSize(Math.round(videoWidth * Math.max(widthScale, heightScale)), Math.round(videoHeight * Math.max(widthScale, heightScale)));
                break;
            case "Original":
                setSize(videoWidth, videoHeight);
                break;
            default:
                setSize(Math.round(videoWidth * Math.min(widthScale, heightScale)), Math.round(videoHeight * Math.min(widthScale, heightScale)));
        }
    }

    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        minWidth = videoWidth / 2;
        maxWidth = videoWidth * 4;
    }

    /**
     * Steps the size by a tenth of the video's own width, in for "in" and out otherwise, keeping
     * the aspect ratio and the bounds.
     */
    public void zoomVideo(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode, String direction) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        if (this.videoWidth != videoWidth) {
            saveMinMaxVideoSize(videoWidth, videoHeight);
        }
        int step = videoWidth / 10;
        int width = shownWidth() + ("in".equals(direction) ? step : -step);
        width = Math.max(minWidth, Math.min(maxWidth, width));
        setSize(width, Math.round((float) width * videoHeight / videoWidth));
    }

    /**
     * The shown width as a percentage of the video's own width.
     */
    public int getZoomPercentage() {
        return videoWidth > 0 ? Math.round(100f * shownWidth() / videoWidth) : 100;
    }

    /**
     * The width last set, or the laid-out width while the surface still fills its parent.
     */
    private int shownWidth() {
        return getLayoutParams().width >= 0 ? getLayoutParams().width : getWidth();
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
