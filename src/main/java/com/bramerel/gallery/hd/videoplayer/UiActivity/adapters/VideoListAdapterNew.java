/*
 * Shows a list of ModelVideo entries in a RecyclerView as half-width thumbnail cards, with a null
 * entry turned into a progress row. getItemViewType gives type 0 for null and 1 otherwise,
 * onCreateViewHolder inflates the holder for that type, and onBindViewHolder loads the thumbnail
 * and the tap handler only for type 1. Each card computes its size once from the screen metrics
 * when its holder is built. A tap starts VDA with the tapped entry under the key video_id.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.VDA;

import java.util.ArrayList;

public class VideoListAdapterNew extends RecyclerView.Adapter<VideoListAdapterNew.MainViewHolder> {
    private Context mContext;
    /**
     * Kept by reference and read on each count and bind; null entries mark loading rows.
     */
    private ArrayList<ModelVideo> modelVideoLists;

    public VideoListAdapterNew(Context context, ArrayList<ModelVideo> modelVideoLists) {
        this.mContext = context;
        this.modelVideoLists = modelVideoLists;
    }



    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        // Only type 1 holders are ItemViewHeader (see onCreateViewHolder), so the cast is valid
        // here and progress rows are left untouched.
        if (holder.getItemViewType() == 1) {
            final ModelVideo modelVideoList = modelVideoLists.get(position);
            ItemViewHeader headerViewHolder = (ItemViewHeader) holder;
            Glide.with(mContext)
                    .load(modelVideoList.getThumbImage())
                    .into(headerViewHolder.imgThumbVideo);

            // Rebinding replaces the listener, so a recycled card always opens the entry now bound
            // to it, captured through the final local.
            headerViewHolder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, VDA.class);
                    mIntent.putExtra("video_id",modelVideoList);
                    mContext.startActivity(mIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null becomes type 0 (progress row); any other entry becomes type 1 (video card).
        return modelVideoLists.get(position) != null ? 1 : 0;
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                return new ProgressViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.screen_progress, parent, false));

            case 1:
                return new ItemViewHeader(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_letest, parent, false));

            default:
                return null;
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    public class ItemViewHeader extends MainViewHolder {
        ImageView imgThumbVideo;
        LinearLayout layoutItemClicked;

        private final int mHeight ;
        private final int mWidth ;

        public ItemViewHeader(View itemView) {
            super(itemView);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            layoutItemClicked = itemView.findViewById(R.id.layoutItemClicked);
            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            int height = itemView.getResources().getDisplayMetrics().heightPixels;
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding);
            int itemMargin = padding * 2;
            // Two paddings come off both axes before each is halved: on 1080x1920 with 16px
            // padding, width = 1048, mWidth = 524 and mHeight = (1920 - 32) / 2 = 944.
            width = width - (itemMargin);
            mWidth = width/2;
            mHeight = (height - (itemMargin))/2;

            // The card keeps two thirds of the height's excess over width: delta = (944 - 524) / 3
            // = 140, so h = 804. If mWidth were larger than mHeight, delta would be negative and h
            // would exceed mHeight.
            int delta = (mHeight - mWidth)/3;
            int h = mHeight - delta;
            // The params from inflation with a parent are edited and set back so the card takes
            // the computed size.
            ViewGroup.LayoutParams layoutParams = layoutItemClicked.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = mWidth;

            layoutItemClicked.setLayoutParams(layoutParams);
        }
    }
}
