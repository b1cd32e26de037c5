/*
 * Shows a two-column grid of the image and video files in one of two folders, picked by the status
 * argument: the WhatsApp statuses folder for Utility.STATUS_WHATSAPP, otherwise Pictures/Status
 * Downloader. onCreateView fills the shared list on the main thread through getListFile and wraps
 * it in a SaveAdapter. After that, every refresh (onResume, fragmentBecameVisible, swipe) empties
 * that same list and reloads it through a getRefresh task. An options-menu item turns the
 * adapter's delete mode on and off. The menu item is held in a static field so the adapter
 * listener and the lifecycle callbacks can reset its icon.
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
import android.view.Menu;
import android.view.MenuInflater;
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

public class FragmentSaved extends BaseFragment implements FragmentInterface{
    /**
     * Bundle key for the status argument; onCreateView falls back to Utility.STATUS_WHATSAPP when
     * it is absent.
     */
    public static String EXTRA_STATUS = "status_a";
    private RecyclerView recyclerViewStatus;
    private SwipeRefreshLayout swipeToRefresh;
    private int status;
    private View layoutEmpty;
    private SaveAdapter adapterSaved;
    /**
     * Backing list shared with adapterSaved. getListFile and getRefresh both clear and refill this
     * one instance rather than replace it, which is why notifyDataSetChanged is enough to show new
     * contents.
     */
    ArrayList<ModelSaved> list = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares it and it stays set after the menu is
     * destroyed. It is null until onCreateOptionsMenu runs, which is why each user checks for
     * null.
     */
    static MenuItem menuDelete;
    /**
     * Static and overwritten by each getListFile call, so it holds the folder of the latest
     * listing from any instance.
     */
    static File fileDirectory;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status,container,false);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        status = getArguments().getInt(EXTRA_STATUS,Utility.STATUS_WHATSAPP);
        // Without this, onCreateOptionsMenu is never called and menuDelete stays null.
        setHasOptionsMenu(true);
        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // This first listing runs on the main thread; onResume follows and starts a background
        // reload.
        adapterSaved = new SaveAdapter(getContext(),getListFile(status,list),status);
        recyclerViewStatus.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerViewStatus.setAdapter(adapterSaved);
        swipeToRefresh.setOnRefreshListener(new SavedRefreshListener());
        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(Utility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());
        // Lets the adapter restore the plain delete icon when its list is cleared, keeping the
        // icon in step with delete mode.
        adapterSaved.setListener(new deleteListener());
        return view;
    }


    public class deleteListener implements SaveAdapter.Listener{
        deleteListener() {}

        @Override
        public void onListClearListener() {
            if(menuDelete != null)
                menuDelete.setIcon(R.drawable.ic_delete_black_24dp);
        }
    }

    /**
     * Clears the given list and refills the same instance, which is also returned. Status 5 lists
     * the WhatsApp status folder, any other the saved folder; the list stays empty if that folder
     * is missing, cannot be read or is not a directory. Entries are newest first, with type 1
     * for images and 2 for videos. Files of any other type are left out.
     */
    public static ArrayList<ModelSaved> getListFile(int status, ArrayList<ModelSaved> list){
        list.clear();
        fileDirectory = status == Utility.STATUS_WHATSAPP ? getWhatsappStatusDir() : getSavedDir();

        // list() returns null when the folder cannot be read, so this guards the listFiles calls
        // below, which would give null in the same case.
        if (fileDirectory == null || !fileDirectory.exists() || !fileDirectory.isDirectory() || fileDirectory.list() == null)
            return list;
        List<File> listRecent = new ArrayList<>();
        if (status == Utility.STATUS_WHATSAPP) {
            // Only files modified within the last day pass. The time is captured once, so every
            // file is measured against the same instant.
            List<File> fileList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new RecentFileFilter(System.currentTimeMillis()))));
            File savedDir = FragmentSaved.getSavedDir();
            // getSavedDir returns null when the folder cannot be created; that case counts as an
            // empty saved folder.
            File[] listFiles = savedDir == null ? null : savedDir.listFiles();
            List<File> commonFiles = new ArrayList<>();
            // Drops status files whose name matches a file in the saved folder, comparing names
            // only. Example: if the statuses folder has a.jpg and b.mp4 and the saved folder has
            // a.jpg, only b.mp4 remains.
            for (File file : fileList) {
                for (File listfile : listFiles == null ? new File[0] : listFiles) {
                    if (file.getName().equals(listfile.getName())) {
                        commonFiles.add(file);
                    }
                }
            }
            fileList.removeAll(commonFiles);
            listRecent.addAll(fileList);
        }else{
            listRecent.addAll(Arrays.asList(fileDirectory.listFiles()));
        }


        // LASTMODIFIED_REVERSE sorts by descending lastModified, so the newest file comes first.
        Collections.sort(listRecent, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : listRecent) {
            // The type is guessed from the file name's extension alone. The image test runs first,
            // and names with no known image or video type are skipped.
            if (isImageFile(file.getAbsolutePath())) {
                list.add(new ModelSaved(Utility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
            } else if (isVideoFile(file.getAbsolutePath())) {
                list.add(new ModelSaved(Utility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
            }
        }
        return list;
    }
    /**
     * True when the guessed MIME type starts with image; for example, photo.jpg gives image/jpeg.
     * Unknown extensions give null and return false.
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
       File file =new File(Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_PICTURES+File.separator+"Status Downloader"+File.separator);
        if(!file.exists() && !file.isDirectory()){
            if(!file.mkdirs())
                return null;
        }
        return file;
    }
    /**
     * Only builds the path; callers check exists and isDirectory themselves.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator+"WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
    }

    class SavedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }
    /**
     * Called from swipe, onResume and fragmentBecameVisible. It shows the spinner and empties the
     * grid before the background load; getRefresh's onPostExecute stops the spinner and decides
     * whether the empty layout shows.
     */
    private void getFileList() {
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        // Clearing and notifying on the main thread first keeps stale items off screen while the
        // task runs.
        list.clear();
        adapterSaved.notifyDataSetChanged();
        // Each call starts a new task. If refreshes overlap, each one replaces list with its own
        // results when it finishes.
        new getRefresh().execute();
    }

    class openWhatsApp implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Utility.openWhatsApp(getActivity());
        }
    }
    /**
     * Passes status through the arguments bundle, which onCreateView reads back and which the
     * framework keeps when it re-creates the fragment.
     */
    public static FragmentSaved newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_STATUS,status);
        FragmentSaved fragment = new FragmentSaved();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Lists the folder into a list of its own off the main thread, which onPostExecute hands to
     * the adapter's list on the main thread. For status 5 it flags items whose name already
     * exists in the saved folder. Exceptions are printed and swallowed, so onPostExecute still
     * runs and the spinner always stops.
     */
    class getRefresh extends AsyncTask<Void,Void,Void>{
        /**
         * Filled on the background thread and copied into list only in onPostExecute, so this task
         * changes the adapter's list only on the main thread.
         */
        private final ArrayList<ModelSaved> fresh = new ArrayList<>();
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Lists into fresh, never into the shared list.
                Utility.getListFile1(status, fresh);
                if (status == Utility.STATUS_WHATSAPP) {
                    for (ModelSaved statusModel : fresh) {
                        File fileF = new File(statusModel.filePath);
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
                adapterSaved.notifyDataSetChanged();
                swipeToRefresh.setRefreshing(false);
                // The empty layout appears only after a reload finishes with no items.
                layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Accepts files modified at most a day (24 h) before the captured time. A file with a
     * future timestamp gives a negative difference and is accepted too.
     */
    static class RecentFileFilter implements FileFilter {
        private final long currentMillis;

        RecentFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        public boolean accept(File pathname) {
            return this.currentMillis - pathname.lastModified() <= DateUtils.DAY_IN_MILLIS;
        }
    }

    @Override
    public void fragmentBecameVisible() {
                    // Reloads each time the host reports this page as visible, on top of the
                    // reload in onResume.
                    getFileList();
    }
    @Override
    public void onResume() {
        super.onResume();
        getFileList();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflation errors are printed and swallowed, and menuDelete then keeps its previous
        // value.
        try {
            inflater.inflate(R.menu.menu_delete,menu);
            // Stored so toggleDeleteMode, deleteListener and onPause can swap its icon.
            menuDelete = menu.findItem(R.id.menuDelete);
        }catch(Exception e){e.printStackTrace();}
            super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Turns delete mode off when the menu goes away, so the adapter is not left deleting with
        // no toggle on screen.
        adapterSaved.setDeleteMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menuDelete:
                toggleDeleteMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Flips the adapter's delete mode and shows the matching icon: the abort icon while deleting,
     * the plain delete icon otherwise. Does nothing until the menu exists.
     */
    private void toggleDeleteMode() {
        if(menuDelete == null) {
            return;
        }
        boolean isActivated = adapterSaved.isDeleteMode();
        if(isActivated) {
            adapterSaved.setDeleteMode(false);
            menuDelete.setIcon(R.drawable.ic_delete_black_24dp);
        } else {
            adapterSaved.setDeleteMode(true);
            menuDelete.setIcon(R.drawable.ic_menu_delete_abort);
        }
    }

    @Override
    public void onPause() {
        // adapterSaved is set only in onCreateView, hence the null check.
        if(adapterSaved != null)
            adapterSaved.setDeleteMode(false);
        // Resetting the icon as well means the fragment comes back outside delete mode with a
        // matching menu.
        if(menuDelete != null)
            menuDelete.setIcon(R.drawable.ic_delete_black_24dp);
        super.onPause();
    }
}
