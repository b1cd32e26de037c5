package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

/**
 * Told of a running download: the percentage at every tenth, then the end, success or not.
 */
public interface OnProgressDownloadInterface {
    void onProgress(int per);

    void onFinish();
}
