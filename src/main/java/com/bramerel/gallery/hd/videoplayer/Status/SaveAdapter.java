/*
 * Binds a list of ModelSaved items into RecyclerView rows and handles each row's buttons. The
 * status given to the constructor sets the mode for every row. With Utility.STATUS_SAVED the
 * corner button shares and a second share button appears. With any other status the corner button
 * starts a background copy into the saved directory. A delete flag shared by all rows shows a
 * delete button on each row. A delete, or a successful copy, removes the item from the shared
 * list, rebinds the rows, and tells the Listener once the list is empty. Tapping a row opens
 * SavedDetails with the whole list and that row's position.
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

public class SaveAdapter extends RecyclerView.Adapter<SaveAdapter.AcademicVH> {

    private Context context;
    /**
     * Backing list, kept by reference. copyTask and deleteTask remove items from it, so the
     * caller's list shrinks too, and this same list is sent to SavedDetails on a row tap.
     */
    private ArrayList<ModelSaved> list;
    /**
     * When true, every row shows its delete button and both share actions do nothing. Change it
     * only through setDeleteMode so that visible rows are rebound.
     */
    private boolean deleteMode = false;
    /**
     * Either Utility.STATUS_SAVED or another status value. It decides each row's buttons and click
     * actions, and it is passed on to SavedDetails.
     */
    private int status;
    private Listener listener;
    private LayoutInflater inflater;

    public SaveAdapter(Context context, ArrayList<ModelSaved> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public AcademicVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AcademicVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.status_list_item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(final AcademicVH holder, final int position) {
        final ModelSaved modelStatus = list.get(position);
        // Any fileType other than Utility.FILE_TYPE_VIDEO is labelled and iconed as a photo.
        if (modelStatus.fileType == Utility.FILE_TYPE_VIDEO) {
            holder.imgPhotoVideoStatus.setImageResource(R.drawable.ic_videoblack_24dp);
            holder.tvPhotoVideoStatus.setText("Video");
        } else {
            holder.imgPhotoVideoStatus.setImageResource(R.drawable.ic_photo_black_24dp);
            holder.tvPhotoVideoStatus.setText("Photo");
        }
        // Glide loads the preview straight from the item's local file path.
        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);
        if (status == Utility.STATUS_SAVED) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);
        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            // isDownloaded is set to true by copyTask after a successful copy.
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.delete_select);
            }
        }

        // Set on every bind, because recycled holders keep the visibility from the row they showed
        // before.
        if (isDeleteMode()) {
            holder.imgDeleteSavedStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeleteSavedStatus.setVisibility(View.GONE);
        }

        holder.imgDownloadShare.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside saved mode the button copies the file. In saved mode it shares the file,
                // but not while delete mode is on.
                if (status != Utility.STATUS_SAVED) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else {
                    if (!isDeleteMode()) {
                        Utility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                }
            }
        });
        holder.imgDeleteSavedStatus.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button deletes directly, with no confirmation step.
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
                Intent intent = new Intent(context, SavedDetails.class);
                // The list goes as a Serializable extra, and "status" is the literal key
                // SavedDetails reads back. The position is the value captured when this row was
                // bound.
                intent.putExtra(SavedDetails.EXTRA_LIST_MODEL_STATUS, list);
                intent.putExtra(SavedDetails.EXTRA_POSITION, position);
                intent.putExtra("status", status);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Every row is rebound so the delete buttons appear or disappear at once.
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
     * Looks up each row view once, when the holder is created, so binding only sets content and
     * listeners.
     */
    public static class AcademicVH extends RecyclerView.ViewHolder {

        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare;
        ImageView imgStatus, txtVideoImage, imgShareSavedWhatsApp, imgPhotoVideoStatus;
        TextView tvPhotoVideoStatus;

        public AcademicVH(View itemView) {
            super(itemView);
            this.main = itemView.findViewById(R.id.main);
            this.imgDeleteSavedStatus = itemView.findViewById(R.id.imgDeleteSavedStatus);
            this.imgDownloadShare = itemView.findViewById(R.id.imgDownloadShare);
            this.imgShareSavedWhatsApp = itemView.findViewById(R.id.imgShareSavedWhatsApp);
            this.imgStatus = itemView.findViewById(R.id.imgStatus);
            this.txtVideoImage = itemView.findViewById(R.id.txtVideoImage);
            this.imgPhotoVideoStatus = itemView.findViewById(R.id.imgPhotoVideoStatus);
            this.tvPhotoVideoStatus = itemView.findViewById(R.id.tvPhotoVideoStatus);
        }
    }

    /**
     * If the file already exists in the saved directory, nothing happens and no message is shown.
     * Otherwise a non-cancelable progress dialog opens, Utility.copyFileInSavedDir runs off the
     * main thread, and onPostExecute updates the row and the list back on the main thread.
     */
    private void copyTask(final ModelSaved modelStatus, final ImageView imgDownloadShare) {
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
                protected Boolean doInBackground(Void... voids) {
                    return Utility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    super.onPostExecute(isSuccess);
                    // The dialog closes 1000 ms later rather than at once, and only if it is still
                    // showing then.
                    new Handler().postDelayed(new DismissDialogAfterDelay(), 1000);
                    if (isSuccess) {
                        Utility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        // The item is flagged and then dropped from the list, so a saved status
                        // leaves this adapter.
                        modelStatus.isDownloaded = true;
                        list.remove(modelStatus);
                        notifyDataSetChanged();
                    } else {
                        Utility.showToast(context, "Failed to save");
                    }
                    // Checked after both success and failure. The listener fires only when no
                    // items remain.
                    if (list.isEmpty()) {
                        if (listener != null) {
                            listener.onListClearListener();
                        }
                    }
                }

                class DismissDialogAfterDelay implements Runnable {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Deletes the item's file through Utility.deleteFileInSavedDir in the background. Unlike
     * copyTask it does no existence check first, and the progress dialog closes as soon as the
     * result arrives.
     */
    private void deleteTask(final ModelSaved modelStatus) {
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage("Deleting......");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return Utility.deleteFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isSuccess) {
                    Utility.showToast(context, "Status deleted");
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    Utility.showToast(context, "Failed to delete");
                }
                if (list.isEmpty()) {
                    if (listener != null) {
                        listener.onListClearListener();
                    }
                }
            }
        }.execute();
    }

    /**
     * Callback for when the list becomes empty after a copy or a delete. It is optional, since
     * both tasks skip it while it is null.
     */
    public interface Listener {
        void onListClearListener();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
