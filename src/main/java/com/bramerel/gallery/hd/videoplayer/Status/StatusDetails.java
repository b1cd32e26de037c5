/*
 * Shows status files full screen in a ViewPager, one FragmentStatusDetails per item, starting at
 * the position passed in. The list, position and status come from the saved state when the
 * activity is recreated, else from the intent extras, and onSaveInstanceState writes them back
 * under the same keys. The floating button acts on the page held in the field position: with
 * STATUS_WHATSAPP it copies the file into the saved folder, otherwise it shares it. Page changes
 * tell the shown fragment it became visible and its neighbours that they were hidden.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bramerel.gallery.hd.videoplayer.R;

import java.util.ArrayList;

/**
 * Full-screen pager over the status items that CheckAdapter sends, opened at a given position. A
 * status of 5 makes the button save the visible status, and any other status makes it share.
 */
public class StatusDetails extends BaseActivity {

    public static final String EXTRA_LIST_MODEL_STATUS = "model_status";
    public static final String EXTRA_POSITION = "position";
    private int position = 0;
    private ArrayList<ModelStatus> listModels;
    private ViewPager pagerStatus;
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the forced non-fullscreen flag and sets fullscreen, so the status bar is hidden
        // while the statuses are shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.status_details);
        // Saved state wins over the intent, so after recreation the pager reopens at the page last
        // shown, not the one first opened.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        listModels = (ArrayList<ModelStatus>) source.getSerializable(EXTRA_LIST_MODEL_STATUS);
        position = source.getInt(EXTRA_POSITION, 0);
        // A missing status counts as the WhatsApp case, which copies; only an explicit other value
        // turns the button into share.
        status = source.getInt("status", Utility.STATUS_WHATSAPP);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pagerStatus = findViewById(R.id.pagerStatus);
        ImageView fabDownloadStatus = findViewById(R.id.fabDownloadStatus);
        // Download icon for the copy action and share icon for the rest, matching the click
        // handler below.
        fabDownloadStatus.setImageResource(status == Utility.STATUS_WHATSAPP ? R.drawable.ic_file_download_black_24dp : R.drawable.ic_share_black_48dp);
        try {
            // listModels.get throws IndexOutOfBoundsException for a position outside the list; the
            // catch below then shows a toast and finishes the activity.
            final boolean isPlayingStart = listModels.get(position).fileType == Utility.FILE_TYPE_VIDEO;
            final StatusPagerAdapter adapter = new StatusPagerAdapter(getSupportFragmentManager());
            pagerStatus.setAdapter(adapter);
            pagerStatus.setCurrentItem(position);
            // Posted so it runs after the pager has laid out and attached its first pages.
            // setCurrentItem happens before the page listener is added, so this is the only call
            // that starts a video on the opening page.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        ((FragmentInterfaceDetails) adapter.instantiateItem(pagerStatus, position)).fragmentBecameVisible();
                    }
                }
            });
            pagerStatus.setPageTransformer(true, new RotateDownTransformer());
            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, which onPageSelected keeps at the page shown, not the
                    // position the screen was opened at.
                    ModelStatus modelStatus = listModels.get(position);
                    if (status == Utility.STATUS_WHATSAPP) {
                        copyTask(modelStatus);
                    } else {
                        Utility.shareVideoAndImage(StatusDetails.this, modelStatus.filePath);
                    }
                }
            });
            pagerStatus.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The visible page plays, and its neighbours that exist are paused.
                    StatusDetails.this.position = position;
                    ((FragmentInterfaceDetails) adapter.instantiateItem(pagerStatus, position)).fragmentBecameVisible();
                    // The bounds checks keep instantiateItem inside 0..size-1: on the first page
                    // only the next one is paused, on the last page only the previous one.
                    if (position < listModels.size() - 1) {
                        ((FragmentInterfaceDetails) adapter.instantiateItem(pagerStatus, position + 1)).fragmentBecameHide();
                    }
                    if (position > 0) {
                        ((FragmentInterfaceDetails) adapter.instantiateItem(pagerStatus, position - 1)).fragmentBecameHide();
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt("status", status);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stays on the last page.
     */
    public void changeNextTabIfAvailable() {
        // The page fragments call this to move on; the check stops at size-1, so on the last page
        // nothing happens.
        if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
        }
    }

    /**
     * Stays on the first page.
     */
    public void changePreviousTabIfAvailable() {
        if (pagerStatus.getCurrentItem() >= 1) {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class StatusPagerAdapter extends FragmentPagerAdapter {

        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own model item; getCount returning the list size keeps position
            // inside the list.
            return FragmentStatusDetails.newInstance(listModels.get(position));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }

    /**
     * Copies the status into the saved folder behind a dialog, or says it is already there.
     */
    private void copyTask(final ModelStatus modelStatus) {
        // Checks by file name only, so any file of that name already in the saved folder counts as
        // downloaded.
        if (Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            Utility.showToast(getApplicationContext(), "Already downloaded");
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Downloading......");
        dialog.setCancelable(false);
        dialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return Utility.copyFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // The dialog stays up one more second after the copy ends while the result toast
                // shows at once; isShowing skips a dialog that is already gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 1000);
                Utility.showToast(getApplicationContext(), isSuccess ? "Status saved" : "Failed to save");
            }
        }.execute();
    }
}
