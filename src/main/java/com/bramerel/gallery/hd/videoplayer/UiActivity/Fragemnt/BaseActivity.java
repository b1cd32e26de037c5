/*
 * Base activity that keeps one preferences helper for all subclasses and, while it is in the
 * foreground, listens for a download-complete broadcast and passes the broadcast's action code and
 * file name to Utility.shareVideo. The receiver is registered in onResume and removed in onPause,
 * so those two calls must stay paired or unregisterReceiver throws for a receiver that is not
 * registered. Small helpers cover toasts, color lookup and the theme's clickable background.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.PrefManager;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;

public class BaseActivity extends AppCompatActivity {
  public static final String EXTRA_FILE_NAME = "file_name";
  public static final String EXTRA_ACTION = "action";

  public static final String INTENT_FILTER_DOWNLOAD_COMPLETE = "com.full.screen.videostatus.complete";

  /**
   * Static, so it is built once with the application context on the first onCreate and then reused
   * by every subclass instance.
   */
  protected static PrefManager prefManager;

  private BroadcastReceiver receiverDownloadComplete = new DownloadCompleteReceiver();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (prefManager == null)
      prefManager = new PrefManager(getApplicationContext());
  }

  @Override
  protected void onResume() {
    super.onResume();

    registerReceiver(receiverDownloadComplete, new IntentFilter(INTENT_FILTER_DOWNLOAD_COMPLETE));
  }

  @Override
  protected void onPause() {
    super.onPause();

    unregisterReceiver(receiverDownloadComplete);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  protected void showToast(String text) {
    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  protected int getColorWrapper(int id) {
    return ContextCompat.getColor(getApplicationContext(), id);
  }

  /**
   * Resolves the current theme's selectableItemBackground to a drawable resource id, or returns 0
   * if the theme does not define it. The TypedArray is recycled before the value is returned.
   */
  protected int getClickableBG() {
    int[] attrs = new int[]{R.attr.selectableItemBackground};
    TypedArray ta = obtainStyledAttributes(attrs);
    int resourceId = ta.getResourceId(0, 0);
    ta.recycle();
    return resourceId;
  }

    /**
     * Inner rather than static so that onReceive can hand the enclosing activity to shareVideo.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myReceiver", "myreceivercalled");
            // The keys match EXTRA_ACTION and EXTRA_FILE_NAME, and a broadcast without an action
            // extra passes 0.
            Utility.shareVideo(BaseActivity.this, intent.getIntExtra("action", 0), intent.getStringExtra("file_name"));
        }
    }
}
