package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by a finished download's notification: clears it and shares the downloaded file to the
 * app the download was meant for.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(intent.getIntExtra("id", 0));
        Utility.shareVideo(context, intent.getIntExtra("action", 0), intent.getStringExtra("file_name"));
    }
}
