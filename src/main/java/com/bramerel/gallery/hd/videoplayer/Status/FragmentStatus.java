/*
 * Shows a two-column grid of WhatsApp status images and videos modified within the last day that
 * have no same-named file in Pictures/Status Downloader. onCreateView loads the list on the main
 * thread into a CheckAdapter. A swipe runs getFileList, which rebuilds the adapter from a new
 * listing on the main thread and then starts a getRefresh task that reloads in the background and
 * marks items already saved. getListFile and getRefresh's onPostExecute both clear and refill the
 * same list field that the adapter uses. No options menu is created, and fragmentBecameVisible
 * does nothing.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.gallery.hd.videoplayer.R;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FragmentStatus extends BaseFragment implements FragmentInterface{
    public static String EXTRA_STATUS = "status_a";
    private RecyclerView recyclerViewStatus;
    private SwipeRefreshLayout swipeToRefresh;
    private int status;
    private View layoutEmpty;
    MenuItem menuDelete;
    /**
     * Static and shared by all instances; getListFile sets it only for Utility.STATUS_WHATSAPP.
     */
    static File fileDirectory;
    private CheckAdapter adapterStatus;
    /**
     * Backing list handed to each CheckAdapter. It is cleared and refilled in place, so notifying
     * the adapter is enough to show new contents.
     */
    ArrayList<ModelStatus> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_stat,container,false);
        // getArguments() must be non-null, so create the fragment through newInstance.
        status = getArguments().getInt(EXTRA_STATUS,Utility.STATUS_WHATSAPP);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // This first listing runs on the main thread.
        adapterStatus = new CheckAdapter(getContext(),getListFile(status,list),status);
        recyclerViewStatus.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerViewStatus.setAdapter(adapterStatus);
        swipeToRefresh.setOnRefreshListener(new refreshListener());
        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(Utility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());
        return view;
    }

    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }
    /**
     * Shows the spinner, installs a new adapter and layout manager built from a main-thread
     * listing, and hides the spinner again. It then starts getRefresh, whose onPostExecute swaps
     * in the background results.
     */
    private void getFileList() {
        swipeToRefresh.setRefreshing(true);
        // Each refresh builds a new CheckAdapter around the same list instance.
        adapterStatus = new CheckAdapter(getContext(),getListFile(status,list),status);
        recyclerViewStatus.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerViewStatus.setAdapter(adapterStatus);
        adapterStatus.notifyDataSetChanged();
        swipeToRefresh.setRefreshing(false);
        new getRefresh().execute();
    }

    /**
     * Clears list and refills that instance with the matching files, newest first: FILE_TYPE_IMAGE
     * for images, FILE_TYPE_VIDEO for videos, and other types skipped. Returns null if resolving
     * the status folder throws.
     */
    public static ArrayList<ModelStatus> getListFile(int status,ArrayList<ModelStatus> list){
        list.clear();
            if (status == Utility.STATUS_WHATSAPP) {
                try {
                    fileDirectory = getWhatsappStatusDir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

        // list() returns null for a folder that cannot be read, so this guards the listFiles call
        // below; list comes back empty.
        if (!fileDirectory.exists() || !fileDirectory.isDirectory() || fileDirectory.list() == null)
            return list;

        List<File> listRecent = new ArrayList<>();

            if (status == Utility.STATUS_WHATSAPP) {
                // The time is captured once, so each file is measured against the same instant.
                List<File> fileList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new RecentStatusFileFilter(System.currentTimeMillis()))));
                File savedDir = getSavedDir();
                // A saved folder that could not be created counts as empty.
                File[] listFiles = savedDir == null ? null : savedDir.listFiles();
                List<File> commonFiles = new ArrayList<>();
                // Name-only match. Example: with a.jpg and b.mp4 in statuses and a.jpg saved, only
                // b.mp4 remains.
                for (File file : fileList) {
                    for (File listfile : listFiles == null ? new File[0] : listFiles) {
                        if (file.getName().equals(listfile.getName())) {
                            commonFiles.add(file);
                        }
                    }
                }
                fileList.removeAll(commonFiles);
                listRecent.addAll(fileList);
            }

            // Descending lastModified, so the newest file comes first.
            Collections.sort(listRecent, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : listRecent) {
                // The type comes from the extension alone, and the image test runs first.
                if (isImageFile(file.getAbsolutePath())) {
                    list.add(new ModelStatus(Utility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                } else if (isVideoFile(file.getAbsolutePath())) {
                    list.add(new ModelStatus(Utility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
                }
            }
        return list;
    }
    /**
     * True when the guessed MIME type starts with image; an unknown extension gives null and
     * false.
     */
    public static boolean isImageFile(String str) {
        String mimeType = URLConnection.guessContentTypeFromName(str);
        return mimeType != null && mimeType.startsWith("image");
    }
    public static boolean isVideoFile(String str) {
        String mimeType = URLConnection.guessContentTypeFromName(str);
        return mimeType != null && mimeType.startsWith("video");
    }
    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Downloader" + File.separator);
        if (!file.exists() && !file.isDirectory()) {
            if (!file.mkdirs())
                return null;
        }
        return file;
    }
    /**
     * Only builds the path; getListFile checks exists and isDirectory.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator+"WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
    }
    /**
     * Stores status in the arguments bundle for onCreateView to read.
     */
    public static FragmentStatus newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_STATUS,status);
        FragmentStatus fragment = new FragmentStatus();
        fragment.setArguments(args);
        return fragment;
    }

    class openWhatsApp implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Utility.openWhatsApp(getActivity());
        }
    }
    /**
     * Holds one timestamp per listing so every file is compared with the same moment.
     */
    static class RecentStatusFileFilter implements FileFilter {
        private final long currentMillis;

        RecentStatusFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        /**
         * Accepts files at most a day old. Future timestamps give a negative difference and pass.
         */
        public boolean accept(File pathname) {
            return this.currentMillis - pathname.lastModified() <= DateUtils.DAY_IN_MILLIS;
        }
    }

    @Override
    public void fragmentBecameVisible() {
    }

    /**
     * Lists the folder again off the main thread, into a list of its own that onPostExecute hands
     * to the adapter's list on the main thread, and marks items already present in the saved
     * folder. Errors are printed and swallowed so the spinner still stops.
     */
    class getRefresh extends AsyncTask<Void,Void,Void> {
        /**
         * Filled off the main thread and copied into list only in onPostExecute.
         */
        private final ArrayList<ModelStatus> fresh = new ArrayList<>();
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Reuses getListFile, but into fresh rather than the shared list.
                getListFile(status, fresh);
                if (status == Utility.STATUS_WHATSAPP) {
                    for (ModelStatus statusModel : fresh) {
                        File fileF = new File(statusModel.filePath);
                        // Utility looks the name up in the saved folder and the result sets
                        // isDownloaded.
                        if (Utility.isFileExistInSavedDire(fileF.getName())) {
                            statusModel.isDownloaded = true;
                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            list.clear();
            list.addAll(fresh);
            // The adapter is the one getFileList last installed, and it wraps this list, so
            // notifying is enough.
            adapterStatus.notifyDataSetChanged();
            swipeToRefresh.setRefreshing(false);
        }
    }

}
