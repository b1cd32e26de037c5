/*
 * Shows downloaded videos in a RecyclerView as full-width thumbnail cards, and renders null list
 * entries as progress-spinner rows. Taps on a card and on its delete icon go to an optional
 * OnClickListenerItem set by the host. The share icon is handled here: it derives the video's file
 * name and calls Utility.shareVideo. getItemViewType, onCreateViewHolder and onBindViewHolder
 * agree on view types 0 and 1, and each card's size is computed once from the screen metrics when
 * its holder is created.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.MainViewHolder> {

    private ArrayList<ModelVideo> modelVideoLists;
    private Context mContext;
    /**
     * Optional; while it is null, card and delete taps do nothing.
     */
    private OnClickListenerItem onClickListenerItem;

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    /**
     * Both callbacks receive the adapter position captured at bind time; onDeleteButtonClicked
     * also receives the delete icon view itself.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
        void onDeleteButtonClicked(int pos, ImageView imgDelete);
    }

    public DownloadAdapter(Context context, ArrayList<ModelVideo> list) {
        mContext = context;
        modelVideoLists = list;
    }

    @Override
    public void onBindViewHolder(DownloadAdapter.MainViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 1:
                // Final so the share listener below can read this entry's video path when tapped.
                final ModelVideo modelVideoList = modelVideoLists.get(position);
                final ItemViewHeader mholder = (ItemViewHeader) holder;
                Glide.with(mContext).load(modelVideoList.getThumbImage()).into(mholder.imgThumbVideo);

                mholder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check lets the adapter run without a listener; the position
                        // comes from the bind call, not from the holder at tap time.
                        if (onClickListenerItem != null) {
                            onClickListenerItem.onClickedItem(position);
                        }
                    }
                });

                mholder.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListenerItem != null) {
                            onClickListenerItem.onDeleteButtonClicked(position,mholder.imgDeleteVideo);
                        }
                    }
                });

                mholder.imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keeps only the text after the last '/', e.g. "/a/b/clip.mp4" gives
                        // "clip.mp4"; with no '/', lastIndexOf returns -1 and the whole path is
                        // kept.
                        String filename = modelVideoList.getVideoPath().substring(modelVideoList.getVideoPath().lastIndexOf('/') + 1);
                        // The File is rebuilt from the name alone, and sharing happens only when
                        // it is non-null and exists; otherwise the tap does nothing.
                        File f = Utility.createFile(filename);
                        if (f!=null&&f.exists()){
                            // Requires mContext to be an Activity; any other Context type makes
                            // this cast throw ClassCastException.
                            Utility.shareVideo((Activity)mContext,6,filename);
                        }
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    @Override
    public DownloadAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 0:
                //inflate your layout and pass it to view holder
                v = LayoutInflater.from(mContext).inflate(R.layout.screen_progress, parent, false);
                return new DownloadAdapter.ProgressViewHolder(v);
            case 1:
                //inflate your layout and pass it to view holder
                v = LayoutInflater.from(mContext).inflate(R.layout.list_item_downloading, parent, false);
                return new DownloadAdapter.ItemViewHeader(v);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives type 0 (progress row); anything else gives type 1 (video card).
        return modelVideoLists.get(position) != null ? 1 : 0;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHeader extends MainViewHolder {

        ImageView imgThumbVideo,imgDeleteVideo,imgShareWhatsappListItem;
        LinearLayout layoutItemClicked;

        private int mWidth;
        private final int mHeight;

        public ItemViewHeader(View itemView) {
            super(itemView);

            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            imgShareWhatsappListItem = itemView.findViewById(R.id.imgShareWhatsappListItem);
            imgDeleteVideo = itemView.findViewById(R.id.imgDeleteVideo);
            layoutItemClicked = itemView.findViewById(R.id.layoutItemClicked);

            // Uses the full display size in pixels, so the card ignores the RecyclerView's own
            // bounds.
            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Get the margins defined as dimensions (so it adjusts automatically for different
            // screen densities.
            int margin = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding);

            mWidth = width;
            // A quarter of the screen height after two margins are removed, e.g. height 1920 and
            // margin 16 give (1920 - 32) / 4 = 472.
            mHeight = (height - margin * 2) / 4;
            System.out.println("mHeight..................................."+mHeight+":....."+mWidth);
            // Integer division truncates toward zero; with width 1080 and mHeight 472 this is (472
            // - 1080) / 3 = -202, and it is negative whenever mHeight is below the screen width.
            int differentHeightWidth=(mHeight-mWidth)/3;
            // Subtracting a negative difference enlarges the height: 472 - (-202) = 674, so the
            // example card is 1080 by 674 pixels, with its height moved a third of the way toward
            // the width.
            int finalMHeight=mHeight-differentHeightWidth;
            ViewGroup.LayoutParams params = layoutItemClicked.getLayoutParams();
            params.height = finalMHeight;
            params.width = mWidth;

            // Setting the params again applies the changed width and height to the layout.
            layoutItemClicked.setLayoutParams(params);
        }
    }

    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
