/*
 * Binds a list of ModelStatus files to RecyclerView rows, each with a Glide thumbnail, a photo or
 * video label, and actions that depend on the status mode passed in. In STATUS_SAVED mode the
 * action button shares the file; otherwise it copies the file into the saved directory. A delete
 * button on every row removes the file through Utility.deleteFileInSavedDir. Copy and delete run
 * in AsyncTasks behind a modal progress dialog, then remove the item from the shared list, refresh
 * the adapter, and fire onListClearListener once the list is empty. Tapping a row opens
 * StatusDetails with the whole list and the position.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramerel.gallery.hd.videoplayer.R;

import java.io.File;
import java.util.ArrayList;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.AcademicVH> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the caller and changed here: successful copies and deletes remove entries, and this
     * same list is sent to StatusDetails.
     */
    private ArrayList<ModelStatus> list;
    /**
     * Only suppresses the share actions while true; set through setDeleteMode.
     */
    private boolean deleteMode = false;
    private Listener listener;
    /**
     * Compared with Utility.STATUS_SAVED; any other value is handled as download mode.
     */
    private int status;

    public CheckAdapter(Context context, ArrayList<ModelStatus> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public AcademicVH onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AcademicVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_item_saved, parent, false));

    }


    @Override
    public void onBindViewHolder(final AcademicVH holder, final int position) {

        // The listeners below capture this model and position as finals; the notifyDataSetChanged
        // after each removal rebinds every row, so the captured positions match the list again.
        final ModelStatus modelStatus = list.get(position);
        // Any fileType other than FILE_TYPE_VIDEO is labelled as a photo.
        if (modelStatus.fileType == Utility.FILE_TYPE_VIDEO) {
            holder.imgPhotoVideoStatus.setImageResource(R.drawable.ic_videoblack_24dp);
            holder.tvPhotoVideoStatus.setText("Video");
        } else {
            holder.imgPhotoVideoStatus.setImageResource(R.drawable.ic_photo_black_24dp);
            holder.tvPhotoVideoStatus.setText("Photo");
        }

        // Loads from a local file Uri, so filePath must be a path on the device.
        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);

        // Saved mode turns the action button into share and shows the extra share button; other
        // modes hide that button.
        if (status == Utility.STATUS_SAVED) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);
        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            }
        }


        holder.imgDownloadShare.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In saved mode, sharing is skipped while delete mode is on; in download mode the
                // copy starts whatever the flag is.
                if (status == Utility.STATUS_SAVED) {
                    if (!isDeleteMode()) {
                        Utility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                } else {
                    copyTask(modelStatus, holder.imgDownloadShare);
                }
            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode()) {
                    Utility.shareFileOnWhatsApp(context, modelStatus);
                }
            }
        });

        holder.main.setBackgroundResource(Utility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // putExtra with the ArrayList resolves to the Serializable overload, so every
                // ModelStatus must serialize for the intent to be delivered.
                Intent intent = new Intent(context, StatusDetails.class);
                intent.putExtra("model_status", list);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Notifies a full data change so visible rows are rebound after the flag flips.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the status into the saved directory unless a file with the same name already exists
     * there; in that case the click does nothing.
     */
    private void copyTask(final ModelStatus modelStatus, final ImageView imgDownloadShare) {
        Log.d("myFilName", modelStatus.toString());

        if (!Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {
                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(context);
                    dialog.setMessage("Downloading......");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread; the returned flag decides the toast and whether
                    // the item leaves the list.
                    return Utility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean isSaved) {
                    super.onPostExecute(isSaved);

                    // Dismissal is posted one second later, so the dialog stays visible briefly
                    // even for fast copies.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);


                    if (isSaved) {
                        Utility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        modelStatus.isDownloaded = true;
                        // Removing by object, not by the bound position, keeps this correct even
                        // if earlier removals shifted indices.
                        list.remove(modelStatus);
                        notifyDataSetChanged();
                    } else {
                        Utility.showToast(context, "Failed to save");
                    }

                    // Checked after either outcome, so the callback also fires if a failed copy
                    // finds the list already empty.
                    if (list.isEmpty() && listener != null) {
                        listener.onListClearListener();
                    }
                }

                class DismissDialogRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Guards against dismissing a dialog that is no longer showing by the time
                        // the delayed runnable runs.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Deletes the file in the background; unlike copyTask, it does no existence check first.
     */
    private void deleteTask(final ModelStatus modelStatus) {
        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage("Downloading.....");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return Utility.deleteFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean isSaved) {
                super.onPostExecute(isSaved);


                // Here the dialog is dismissed at once, before the toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isSaved) {
                    Utility.showToast(context, "Status deleted");
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    Utility.showToast(context, "Failed to delete");
                }

                // Same empty-list notification as copyTask, evaluated after success or failure.
                if (list.isEmpty() && listener != null) {
                    listener.onListClearListener();
                }
            }

        }.execute();
    }

    /**
     * Looks up the row's child views once per inflated item so binding does not repeat
     * findViewById.
     */
    public static class AcademicVH extends RecyclerView.ViewHolder {

        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp, imgStatus, txtVideoImage, imgPhotoVideoStatus;
        TextView tvPhotoVideoStatus;

        public AcademicVH(View view) {
            super(view);
            main = view.findViewById(R.id.main);
            imgDeleteSavedStatus = view.findViewById(R.id.imgDeleteSavedStatus);
            imgDownloadShare = view.findViewById(R.id.imgDownloadShare);
            imgShareSavedWhatsApp = view.findViewById(R.id.imgShareSavedWhatsApp);
            imgStatus = view.findViewById(R.id.imgStatus);
            txtVideoImage = view.findViewById(R.id.txtVideoImage);
            tvPhotoVideoStatus = view.findViewById(R.id.tvPhotoVideoStatus);
            imgPhotoVideoStatus = view.findViewById(R.id.imgPhotoVideoStatus);
        }
    }

    /**
     * Optional; while null, the empty-list callback is skipped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onListClearListener();
    }

}
