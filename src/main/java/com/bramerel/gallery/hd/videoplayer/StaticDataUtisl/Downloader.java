/*
 * Forwards to DownloadIntentService's static methods, so callers reach the running downloads
 * through one class. startAction first records the video in the database's list, skipping it when
 * its id is already there so no duplicate row is added. It then starts the service with the
 * database's context.
 */
package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import java.util.HashMap;

/**
 * The static face of DownloadIntentService: starts downloads and reaches the running ones.
 */
public class Downloader {

    /**
     * Lets callers pass a listener to setOnDownloadingStartListener without naming the service's
     * own interface.
     */
    public interface OnDownloadingStartListener extends DownloadIntentService.OnDownloadingStartListener {
    }

    /**
     * Lists the video among the downloads once, then starts the service for it.
     */
    public static void startAction(ModelVideo model, int action, DatabaseHandler db) {
        if (!db.checkIsFav(model.getVideoID())) {
            db.addToFav(model);
        }
        DownloadIntentService.startAction(db.context, model, action);
    }

    public static boolean isDownloadRunning(String videoId) {
        return DownloadIntentService.isDownloadRunning(videoId);
    }

    public static void cancelTask(String videoId) {
        DownloadIntentService.cancelTask(videoId);
    }

    public static HashMap<String, DownloadIntentService.MyDownloadTask> getDownloadingTasksMap() {
        return DownloadIntentService.getDownloadingTasksMap();
    }

    public static DownloadIntentService.MyDownloadTask getDownloadingTask(String videoId) {
        return DownloadIntentService.getDownloadingTask(videoId);
    }

    public static void setOnDownloadingStartListener(OnDownloadingStartListener listener) {
        DownloadIntentService.setOnDownloadingStartListener(listener);
    }
}
