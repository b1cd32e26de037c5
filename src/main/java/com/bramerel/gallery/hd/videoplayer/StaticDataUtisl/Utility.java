package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Helpers of the online video feed: parsing the API's answers, the download folder, and sharing a
 * downloaded video to an app.
 */
public final class Utility {
    /**
     * The apps that a share action 1 to 5 goes to; 0 and 6 go to any app through a chooser.
     */
    private static final String[] ACTION_PACKAGES = {null, "com.whatsapp", "com.instagram.android",
            "com.facebook.katana", "com.bsb.hike", "com.facebook.orca", null};
    private static final String[] ACTION_APP_NAMES = {null, "WhatsApp", "Instagram", "Facebook",
            "Hike", "Messenger", null};

    public static ArrayList<ModelVideo> parseVideos1(JSONArray data) throws JSONException {
        ArrayList<ModelVideo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            ModelVideo video = new ModelVideo();
            video.setVideoID(item.getString("id"));
            video.setTitle(item.getString("name"));
            video.setThumbImage(item.getString("imgurl"));
            video.setVideoPath(item.getString("videourl"));
            list.add(video);
        }
        return list;
    }

    /**
     * One entry per category: its name as the title and imgurl1 to imgurl8 as its thumbnails.
     */
    public static ArrayList<ModelVideo> parseCategory(JSONArray data) throws JSONException {
        ArrayList<ModelVideo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            ModelVideo category = new ModelVideo();
            category.setTitle(item.getString("name"));
            for (int n = 0; n < category.thumbImages.length; n++) {
                category.thumbImages[n] = item.optString("imgurl" + (n + 1));
            }
            list.add(category);
        }
        return list;
    }

    /**
     * The file of that name in the download folder under external storage, which is made when
     * missing; null when it can't be made.
     */
    public static File createFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoStatus");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, name);
    }

    /**
     * Sends the downloaded file to the app of the action (1 WhatsApp, 2 Instagram, 3 Facebook,
     * 4 Hike, 5 Messenger), or to any app through a chooser (0 and 6).
     */
    public static void shareVideo(Context context, int action, String fileName) {
        Uri uri = FileProvider.getUriForFile(context, "com.bramerel.gallery.hd.videoplayer.provider", createFile(fileName));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String packageName = action > 0 && action < ACTION_PACKAGES.length ? ACTION_PACKAGES[action] : null;
        Intent intent = packageName != null ? share.setPackage(packageName) : Intent.createChooser(share, "Share video using");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True for 0 and 6; for 1 to 5, true when the action's app is installed, else a toast names it.
     */
    public static boolean checkIfAppInstallForAction(Activity activity, int action) {
        String packageName = ACTION_PACKAGES[action];
        if (packageName == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, ACTION_APP_NAMES[action] + " is not installed", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Tells the video API that this device liked the video, off the main thread; the answer is not
     * read.
     */
    public static void postLike(final String videoId, final String uniqueKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://videoapi.example/video/like.php").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    String body = "video_id=" + URLEncoder.encode(videoId, "UTF-8") + "&device_id=" + URLEncoder.encode(uniqueKey, "UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for a rating once, on the first download.
     */
    public static void showAppRaterOnDownload(final Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        if (preferences.getBoolean("shown", false)) {
            return;
        }
        preferences.edit().putBoolean("shown", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public static int convertDpToPixel(int dp, Context context) {
        return com.bramerel.gallery.hd.videoplayer.Status.Utility.convertDpToPixel(dp, context);
    }

    public static int convertPixelsToDp(int px, Context context) {
        return com.bramerel.gallery.hd.videoplayer.Status.Utility.convertPixelsToDp(px, context);
    }

    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        return com.bramerel.gallery.hd.videoplayer.Status.Utility.getClickableBGBorderLessIfGreaterThen21(context);
    }
}
