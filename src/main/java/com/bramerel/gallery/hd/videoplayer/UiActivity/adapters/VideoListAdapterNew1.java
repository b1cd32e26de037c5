/*
 * Binds a list of ModelVideo entries to a RecyclerView, where a null entry marks a loading row.
 * getItemViewType maps each position to type 1 for a video or 0 for null. onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills only video holders, using a Glide
 * thumbnail and a title built from the file name. Tapping a video cell starts VDA with that entry
 * as the "video_id" extra. The list is kept by reference, so the caller's later changes show once
 * the adapter is notified.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VDA;

import java.util.ArrayList;

public class VideoListAdapterNew1 extends RecyclerView.Adapter<VideoListAdapterNew1.MainViewHolder> {
    private ArrayList<ModelVideo> modelVideoLists;
    private Context mContext;

    public VideoListAdapterNew1(Context context, ArrayList<ModelVideo> modelVideoLists) {
        this.mContext = context;
        this.modelVideoLists = modelVideoLists;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become type 0 (progress row) and all others type 1; these are the only two
        // types onCreateViewHolder inflates.
        return modelVideoLists.get(position) != null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Type 0 rows show only a progress bar, so they need no binding.
        if (holder.getItemViewType() == 1) {
            final ModelVideo modelVideoList = modelVideoLists.get(position);
            ItemViewHeader itemViewHeader = (ItemViewHeader) holder;
            Glide.with(mContext).load(modelVideoList.getThumbImage()).into(itemViewHeader.imgThumbVideo);

            String title = null;
            try {
                // Keeps the text after the last '/', so "/sdcard/My_Clip.mp4" gives "My_Clip.mp4"
                // and then the title "My Clip.mp4"; a path with no '/' gives lastIndexOf -1, so
                // the whole path is used.
                String fileName = modelVideoList.getVideoPath().substring(modelVideoList.getVideoPath().lastIndexOf('/') + 1);
                title = fileName.replace("_", " ");
                itemViewHeader.tvTitle.setText("" + title);
                itemViewHeader.tvTitle.setVisibility(View.VISIBLE);
                itemViewHeader.tvTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            } catch (Exception e) {
                itemViewHeader.tvTitle.setVisibility(View.GONE);
            }
            itemViewHeader.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the entry bound at this position, so each cell opens
                    // its own video.
                    Intent i = new Intent(mContext, VDA.class);
                    i.putExtra("video_id", modelVideoList);
                    mContext.startActivity(i);
                }
            });
        }

    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        switch (viewType) {

            case 0:
                return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.screen_progress, v, false));
            case 1:
                return new ItemViewHeader(LayoutInflater.from(mContext).inflate(R.layout.list_item_letest_new, v, false));
        }
        // Not reached for this adapter's own types, since getItemViewType returns only 0 or 1.
        return null;
    }

    @Override
    public int getItemCount() {
        // Includes null placeholder entries, so each loading row also takes a position.
        return modelVideoLists.size();
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View view) {
            super(view);
        }
    }

    public class ProgressViewHolder extends MainViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Video cell holder that sets its clickable layout's size once, at creation, from the screen
     * size rather than from the item.
     */
    public class ItemViewHeader extends MainViewHolder {
        ImageView imgThumbVideo;
        LinearLayout layoutItemClicked;
        TextView tvTitle;
        private final int mHeight;
        private final int mWidth;

        public ItemViewHeader(View itemView) {
            super(itemView);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            layoutItemClicked = itemView.findViewById(R.id.layoutItemClicked);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int itemMargin = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 2;
            // Width is half the screen width after taking off twice inline_padding; height is
            // worked out the same way from the screen height.
            mWidth = (screenWidth - itemMargin) / 2;
            mHeight = (screenHeight - itemMargin) / 2;
            System.out.println("mHeight..................................." + mHeight + ":....." + mWidth);
            // Reduce the item height by a third of its excess over the width
            int dif = mHeight - mWidth;
            // Example: a 1080x1920 screen with a 16px margin gives mWidth 532 and mHeight 952, so
            // dif is 420 and itemHeight is 952 - 140 = 812. When the width is larger, as on
            // 1920x1080, dif is -420 and the height grows to 672.
            int itemHeight = mHeight - dif / 3;
            ViewGroup.LayoutParams layoutParams = layoutItemClicked.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = mWidth;
            layoutItemClicked.setLayoutParams(layoutParams);
        }
    }
}
