/* Stand-in for the ExoMedia player library, which is not served: hands on to android.widget.VideoView. */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
