/* Stand-in for the ExoMedia player library, which is not served: hands on to android.widget.VideoView. */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(mediaPlayer -> listener.onPrepared());
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(mediaPlayer -> listener.onCompletion());
    }

    /** ExoMedia shows no dialog of its own: the error counts as handled once the listener has it. */
    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener((mediaPlayer, what, extra) -> {
            listener.onError(new Exception("Playback failed: what=" + what + ", extra=" + extra));
            return true;
        });
    }

    /** android.widget.VideoView always measures to the video's aspect ratio. */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /** android.widget.VideoView always fits the video centred in the view. */
    public void setScaleType(ScaleType scaleType) {
    }

    /** Stops playback and drops the source. */
    public void reset() {
        stopPlayback();
    }

    public void release() {
        stopPlayback();
    }
}
