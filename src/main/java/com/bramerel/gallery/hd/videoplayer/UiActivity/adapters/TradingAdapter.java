/*
 * Shows a list of ModelVideo entries in a RecyclerView, where a null entry becomes a progress row
 * and any other entry becomes a full-width thumbnail card. getItemViewType picks type 1 or 0 from
 * the entry, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills only
 * type-1 holders. Each card sizes itself once from the screen size when its holder is created, and
 * a tap starts VDA with that entry. The list is kept by reference and read on every count and
 * bind, so the caller's later changes to it are what the adapter sees.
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

public class TradingAdapter extends RecyclerView.Adapter<TradingAdapter.MainViewHolder>  {
    private Context mContext;
    /**
     * Null entries are allowed here and stand for loading rows rather than videos.
     */
    private ArrayList<ModelVideo> modelVideoLists;

    public TradingAdapter(Context context, ArrayList<ModelVideo> modelVideoLists) {
        this.mContext = context;
        this.modelVideoLists = modelVideoLists;
    }



    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        // Type 1 holders are always ItemViewHeader because onCreateViewHolder maps type 1 to that
        // class, so the cast below holds; progress rows need no binding.
        if (holder.getItemViewType() == 1) {
            final ModelVideo modelVideoList = modelVideoLists.get(position);
            ItemViewHeader headerViewHolder = (ItemViewHeader) holder;
            Glide.with(mContext)
                    .load(modelVideoList.getThumbImage())
                    .into(headerViewHolder.imgThumbVideo);

            // The listener is set again on every bind, replacing the one from the holder's earlier
            // position, so a recycled card opens the entry it now shows. The captured entry goes
            // to VDA under the key video_id, which needs ModelVideo to be Serializable or
            // Parcelable for putExtra to accept it.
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
        // A null entry maps to type 0 (progress row) and any other entry to type 1 (video card).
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
                        .inflate(R.layout.list_item_trading, parent, false));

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
            padding = padding * 2;
            mWidth = width;
            // Card height starts as half the screen height less two paddings: on 1080x1920 with
            // 16px padding, mHeight = (1920 - 32) / 2 = 944, while mWidth stays the full 1080.
            mHeight = (height - (padding))/2;
            System.out.println("mHeight..................................." +mHeight+":....."+mWidth);
            // Height is moved by a third of the gap between height and width. With the numbers
            // above, delta = (944 - 1080) / 3 = -45 (int division truncates toward zero), so h =
            // 989, taller than mHeight because the width is the larger side.
            int delta = (mHeight - mWidth)/3;
            int h = mHeight - delta;
            // The params come from inflating with a parent, so they exist; they are changed in
            // place and set back so the new size takes effect.
            ViewGroup.LayoutParams layoutParams = layoutItemClicked.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = mWidth;

            layoutItemClicked.setLayoutParams(layoutParams);
        }
    }
}
