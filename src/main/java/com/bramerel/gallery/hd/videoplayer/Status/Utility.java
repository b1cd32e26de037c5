/*
 * Static helpers for a status viewer. They list recent image and video files from the
 * WhatsApp/Media/.Statuses folder or from a local saved folder, copy and delete saved files, and
 * send files through FileProvider share intents. They also convert dp and pixels, look up ripple
 * backgrounds and show one replaceable toast. getListFile and getListFile1 read the folder chosen
 * by STATUS into the static fileDirectory, drop status files already copied into the saved folder
 * by matching file names, sort the rest newest first and wrap each image or video as a model. The
 * three share methods share one isShareClicked flag, which a posted runnable clears one second
 * later, so repeat taps within that second do nothing.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.gallery.hd.videoplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class Utility {


    /**
     * Values for the STATUS argument of getListFile and getListFile1; any value other than
     * STATUS_WHATSAPP lists the saved folder, so STATUS_SAVED is only one such value.
     */
    public static final int STATUS_WHATSAPP = 5;
    public static final int STATUS_SAVED = 6;
    /**
     * Type tags stored in ModelStatus and ModelSaved to tell images from videos.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final String subject = "WhatsApp Status Downloader";
    public static int interstitialAdsCounter = 0;
    /**
     * Folder last picked by getListFile or getListFile1; both share it and each call overwrites
     * it.
     */
    static File fileDirectory;
    /**
     * Ad shown by InterstitialAdListener2 when loading completes, so it must be assigned before
     * that listener fires.
     */
    static InterstitialAd mInterstitialAd;
    /**
     * Toast currently on screen, kept so showToast can cancel it before showing the next one.
     */
    private static Toast toast;
    /**
     * Debounce flag shared by all three share methods: set on a share and cleared one second later
     * by a posted runnable, so a tap on any share method within that second is ignored.
     */
    private static boolean isShareClicked;


    /**
     * Starts the app from its launcher intent; any exception from the launch, such as one caused
     * by a missing app, ends in a toast instead.
     */
    public static void openWhatsApp(Context context) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(context, "Install WhatsApp first");
        }

    }

    public static void shareFileOnWhatsApp(Context context, ModelStatus data) {
        if (!isShareClicked) {
            isShareClicked = true;
            (new android.os.Handler()).postDelayed(new ShareClickResetRunnable(), 1000);
            Uri filUri = FileProvider.getUriForFile(context, "com.bramerel.gallery.hd.videoplayer.provider", new File(data.filePath));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, filUri);
            if (isVideoFile(data.filePath)) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }
            // Lets the receiving app read the content URI, which it could not open without this
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                Utility.showToast(context, "Install WhatsApp first");
            }
        }
    }
    /**
     * Same steps as the ModelStatus overload, for items from the saved list, and under the same
     * one-second flag.
     */
    public static void shareFileOnWhatsApp(Context context, ModelSaved data) {
        if (!isShareClicked) {
            isShareClicked = true;
            (new android.os.Handler()).postDelayed(new ShareClickResetRunnable(), 1000);
            Uri filUri = FileProvider.getUriForFile(context, "com.bramerel.gallery.hd.videoplayer.provider", new File(data.filePath));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, filUri);
            if (isVideoFile(data.filePath)) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                Utility.showToast(context, "Install WhatsApp first");
            }
        }
    }

    /**
     * Copies the file into the saved folder under its own name, which is the name match
     * getListFile uses to hide statuses already saved; returns false on any exception, including
     * one caused by a saved folder that could not be created.
     */
    public static boolean copyFileInSavedDir(String sourcePath) {
        try {
            FileUtils.copyFileToDirectory(new File(sourcePath), getSavedDir());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes a full path. A file that is already missing counts as success; otherwise the result is
     * that of File.delete, and an exception gives false.
     */
    public static boolean deleteFileInSavedDir(String filePath) {
        try {

            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks for fileName directly inside the saved folder; any exception is reported as false.
     */
    public static boolean isFileExistInSavedDire(String fileName) {
        try {
            File file = new File(getSavedDir() +
                    File.separator + fileName);
            Log.d("myFile", file.getAbsolutePath());
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes the saved folder together with its contents; the next getSavedDir call creates it
     * again.
     */
    public static boolean deleteSavedDir() {
        try {
            FileUtils.deleteDirectory(getSavedDir());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

//    local directory location

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        // Builds external storage/Pictures/Status Downloader. When it is absent, mkdirs creates it
        // along with any missing parents, and if that fails the method returns null, so callers
        // must check for null.
        File savedDir = new
                File(Environment.getExternalStorageDirectory() +
                File.separator + "Pictures" +
                File.separator + "Status Downloader" +
                File.separator);

        //create if not exist.
        if (!savedDir.exists() && !savedDir.isDirectory()) {
            if (!savedDir.mkdirs()) {
                savedDir = null;
            }
        }
        return savedDir;
    }

    /**
     * Only builds the path of the status folder; nothing here creates or checks it, so callers
     * test whether it exists themselves.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" +
                File.separator + "Media" +
                File.separator + ".Statuses");


    }


    /**
     * Refills list for the given STATUS. The list stays empty when the chosen folder is missing or
     * unreadable, or when the saved folder could not be created.
     */
    public static void getListFile(int STATUS, ArrayList<ModelStatus> list) {
        list.clear();
        if (STATUS == STATUS_WHATSAPP) {
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            fileDirectory = getSavedDir();
        }

        // File.list returns null when the path is not a readable directory, so this guard also
        // covers folders that cannot be read.
        if (fileDirectory != null && fileDirectory.exists() &&
                fileDirectory.isDirectory() && fileDirectory.list() != null) {
            ArrayList<File> mFiles = new ArrayList<>();
            if (STATUS == STATUS_WHATSAPP) {
                // Keeps only status files changed in the last 24 hours, all measured against one
                // timestamp taken once here.
                ArrayList<File> uncheckedFiles = new ArrayList(Arrays.asList(fileDirectory.listFiles
                        (new RecentStatusFileFilter(System.currentTimeMillis()))));

                File savedDir = getSavedDir();
                File[] savedFiles = savedDir == null ? null : savedDir.listFiles();
                ArrayList<File> commonFiles = new ArrayList<>();
                // Drops every status whose file name also exists in the saved folder. A null
                // listing is treated as empty, so nothing is removed; a name matched twice is
                // added twice, which removeAll handles.
                for (File uncheckedFile : uncheckedFiles) {
                    for (File savedFile : savedFiles == null ? new File[0] : savedFiles) {
                        if (uncheckedFile.getName().equals(savedFile.getName())) {
                            commonFiles.add(uncheckedFile);
                        }
                    }
                }
                uncheckedFiles.removeAll(commonFiles);

                mFiles.addAll(uncheckedFiles);
            } else {
                mFiles.addAll(Arrays.asList(fileDirectory.listFiles()));
            }

            //sort by date
            Collections.sort(mFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            //get only images and videos
            for (File singleFile : mFiles) {
                // Keeps the newest-first order from the sort. The type is guessed from the
                // extension alone, and files whose name maps to no image or video type are
                // skipped.
                if (isImageFile(singleFile.getAbsolutePath())) {
                    list.add(new ModelStatus(Utility.FILE_TYPE_IMAGE, singleFile.getAbsolutePath(), singleFile.getName()));

                } else if (isVideoFile(singleFile.getAbsolutePath())) {
                    list.add(new ModelStatus(Utility.FILE_TYPE_VIDEO, singleFile.getAbsolutePath(), singleFile.getName()));

                }
            }
        }
    }

    /**
     * Same steps as getListFile, but fills ModelSaved items and uses RecentSavedFileFilter, which
     * applies the same 24-hour rule.
     */
    public static void getListFile1(int STATUS, ArrayList<ModelSaved> list) {
        list.clear();
        if (STATUS == STATUS_WHATSAPP) {
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            fileDirectory = getSavedDir();
        }

        if (fileDirectory != null && fileDirectory.exists() &&
                fileDirectory.isDirectory() && fileDirectory.list() != null) {
            ArrayList<File> mFiles = new ArrayList<>();
            if (STATUS == STATUS_WHATSAPP) {
                ArrayList<File> uncheckedFiles = new ArrayList(Arrays.asList(fileDirectory.listFiles
                        (new RecentSavedFileFilter(System.currentTimeMillis()))));

                File savedDir = getSavedDir();
                File[] savedFiles = savedDir == null ? null : savedDir.listFiles();
                ArrayList<File> commonFiles = new ArrayList<>();
                for (File uncheckedFile : uncheckedFiles) {
                    for (File savedFile : savedFiles == null ? new File[0] : savedFiles) {
                        if (uncheckedFile.getName().equals(savedFile.getName())) {
                            commonFiles.add(uncheckedFile);
                        }
                    }
                }
                uncheckedFiles.removeAll(commonFiles);

                mFiles.addAll(uncheckedFiles);
            } else {
                mFiles.addAll(Arrays.asList(fileDirectory.listFiles()));
            }

            //sort by date
            Collections.sort(mFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            //get only images and videos
            for (File singleFile : mFiles) {
                if (isImageFile(singleFile.getAbsolutePath())) {
                    list.add(new ModelSaved(Utility.FILE_TYPE_IMAGE, singleFile.getAbsolutePath(), singleFile.getName()));

                } else if (isVideoFile(singleFile.getAbsolutePath())) {
                    list.add(new ModelSaved(Utility.FILE_TYPE_VIDEO, singleFile.getAbsolutePath(), singleFile.getName()));

                }
            }
        }
    }

    /**
     * Guesses a MIME type from the name's extension without reading the file; an unknown extension
     * gives null and so false. For example, photo.jpg maps to image/jpeg and returns true.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same extension lookup as isImageFile, matching types that start with video.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }


    /**
     * Shares a file through the system chooser instead of one fixed app, under the same one-second
     * flag; any non-video file is labelled image/jpeg whatever its extension.
     */
    public static void shareVideoAndImage(Context context, String filepath) {

        if (!isShareClicked) {
            isShareClicked = true;
            (new android.os.Handler()).postDelayed(new ShareClickResetTask(), 1000);
            Uri uriToImage = FileProvider.getUriForFile(context, "com.bramerel.gallery.hd.videoplayer.provider", new File("" + filepath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(isVideoFile(filepath) ? "video/*" : "image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            context.startActivity(Intent.createChooser(shareIntent, "Share image using"));
        }
    }


    /**
     * Scales by densityDpi / 160, the baseline density, and truncates: 16 dp at 480 dpi gives 16 *
     * 3.0 = 48 px.
     */
    public static int convertDpToPixel(int dp, Context c) {
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * Inverse of convertDpToPixel, also truncated: 48 px at 480 dpi gives 16 dp, and 50 px gives
     * 16.67, truncated to 16.
     */
    public static int convertPixelsToDp(int px, Context c) {
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / 160f));
    }


    /**
     * Resolves the theme's borderless ripple background on API 21 and above and the bounded
     * selectable background below it; returns 0 when the attribute does not resolve to a resource.
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context c) {
        TypedArray a;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            a = c.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        } else {
            a = c.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        }
        int bg = a.getResourceId(0, 0);
        // The TypedArray must be recycled once the id has been read.
        a.recycle();
        return bg;
    }

    /**
     * Bounded selectable background on every API level; 0 when the attribute is unresolved.
     */
    public static int getClickableBG(Context c) {
        TypedArray a = c.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int bg = a.getResourceId(0, 0);
        a.recycle();
        return bg;
    }


    /**
     * Cancelling the previous toast first makes a new message replace the old one at once rather
     * than queue behind it.
     */
    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Task to reset share click flag.
     */
    static class ShareClickResetTask implements Runnable {

        @Override
        public void run() {
            isShareClicked = false;
        }
    }

    /**
     * Shows the shared interstitial as soon as it finishes loading.
     */
    static class InterstitialAdListener2 extends AdListener {

        @Override
        public void onAdLoaded() {
            mInterstitialAd.show();
        }
    }

    /**
     * Accepts files modified within the 24 hours before currentMillis.
     */
    static class RecentStatusFileFilter implements FileFilter {

        private final long currentMillis;

        RecentStatusFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        /**
         * The limit is 86,400,000 ms. A file changed 25 hours earlier differs by 90,000,000 and is
         * rejected, while a timestamp later than currentMillis gives a negative difference and is
         * kept.
         */
        @Override
        public boolean accept(File pathname) {
            //file older than 24 hours will be filtered
            return (currentMillis - pathname.lastModified()) <= (24 * 60 * 60 * 1000);
        }
    }
    /**
     * Same rule as RecentStatusFileFilter, used by getListFile1.
     */
    static class RecentSavedFileFilter implements FileFilter {

        private final long currentMillis;

        RecentSavedFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        @Override
        public boolean accept(File pathname) {
            //file older than 24 hours will be filtered
            return (currentMillis - pathname.lastModified()) <= (24 * 60 * 60 * 1000);
        }
    }

    /**
     * Clears isShareClicked. The two shareFileOnWhatsApp overloads post it, while
     * shareVideoAndImage posts ShareClickResetTask, which does the same.
     */
    static class ShareClickResetRunnable implements Runnable {

        @Override
        public void run() {
            isShareClicked = false;
        }
    }

}
