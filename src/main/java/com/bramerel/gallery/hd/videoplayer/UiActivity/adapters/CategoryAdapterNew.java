/*
 * Binds a list of video categories into a RecyclerView. Each non-null entry becomes a card with a
 * title and eight thumbnails, and each null entry becomes a progress-spinner row. getItemViewType
 * maps null or non-null entries to view types 0 and 1, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only type 1 rows. Tapping either of two areas on a card opens
 * the CatA screen and passes the category title under the extra key "video_id". The list is stored
 * as passed, not copied, so the caller's later changes appear once the adapter is notified.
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
import com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt.CatA;

import java.util.ArrayList;

public class CategoryAdapterNew extends RecyclerView.Adapter<CategoryAdapterNew.MainViewHolder> {

    /**
     * Null entries are placeholders for loading rows, and the list itself must be non-null because
     * getItemCount and getItemViewType read it directly.
     */
    private ArrayList<ModelVideo> modelVideoLists;
    private Context mContext;

    public CategoryAdapterNew(Context context, ArrayList<ModelVideo> list) {
        mContext = context;
        modelVideoLists = list;
    }

    @Override
    public void onBindViewHolder(CategoryAdapterNew.MainViewHolder holder, final int position) {
        // Switching on the holder's type keeps binding in step with the layout chosen in
        // onCreateViewHolder; type 0 progress rows need no data and are left untouched.
        switch (holder.getItemViewType()) {
            case 1:
                // Final so the click listeners below can capture this entry; each rebind installs
                // fresh listeners that replace the previous ones on the same views.
                final ModelVideo modelVideoList = modelVideoLists.get(position);
                final ItemViewHeader mholder = (ItemViewHeader) holder;


                try {
                    // Underscores become spaces for display, e.g. "Funny_Cats" shows as "Funny
                    // Cats".
                    String text = modelVideoList.getTitle().replace("_", " ");
                    mholder.tvTitle.setText("" + text);
                } catch (Exception e) {
                    // Reached when replace throws, e.g. when getTitle() returns null; the
                    // concatenation then shows the raw title, which for null is the text "null".
                    mholder.tvTitle.setText("" + modelVideoList.getTitle());
                }
                mholder.tvTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                // Each of the eight slots loads its own thumbnail field asynchronously through
                // Glide, tied to the adapter's context.
                Glide.with(mContext).load(modelVideoList.getThumbImage1()).into(mholder.imgThumbVideo1);
                Glide.with(mContext).load(modelVideoList.getThumbImage2()).into(mholder.imgThumbVideo2);
                Glide.with(mContext).load(modelVideoList.getThumbImage3()).into(mholder.imgThumbVideo3);
                Glide.with(mContext).load(modelVideoList.getThumbImage4()).into(mholder.imgThumbVideo4);
                Glide.with(mContext).load(modelVideoList.getThumbImage5()).into(mholder.imgThumbVideo5);
                Glide.with(mContext).load(modelVideoList.getThumbImage6()).into(mholder.imgThumbVideo6);
                Glide.with(mContext).load(modelVideoList.getThumbImage7()).into(mholder.imgThumbVideo7);
                Glide.with(mContext).load(modelVideoList.getThumbImage8()).into(mholder.imgThumbVideo8);

                // This area and llClick below open the same screen; this one catches and prints
                // any failure from startActivity, while llClick lets it propagate.
                mholder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(mContext, CatA.class);
                            // The extra is named "video_id" but its value is the category title
                            // string.
                            intent.putExtra("video_id", modelVideoList.getTitle());
                            mContext.startActivity(intent);
                        }catch (Exception e){
                            System.out.println(""+e.toString());
                        }

                    }
                });
                mholder.llClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CatA.class);
                        intent.putExtra("video_id", modelVideoList.getTitle());
                        mContext.startActivity(intent);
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
    public CategoryAdapterNew.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Type 0 gets the progress layout and type 1 the category card; these values must match
        // those returned by getItemViewType.
        switch (viewType) {
            case 0:
                //inflate your layout and pass it to view holder
                v = LayoutInflater.from(mContext).inflate(R.layout.screen_progress, parent, false);
                return new ProgressViewHolder(v);
            case 1:
                //inflate your layout and pass it to view holder
                v = LayoutInflater.from(mContext).inflate(R.layout.list_item_category, parent, false);
                return new ItemViewHeader(v);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row (type 0); any other entry is a category card (type 1).
        return modelVideoLists.get(position) != null ? 1 : 0;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's views once at creation so binding avoids repeated findViewById calls.
     */
    public class ItemViewHeader extends MainViewHolder {

        ImageView imgThumbVideo1, imgThumbVideo2, imgThumbVideo3, imgThumbVideo4, imgThumbVideo5, imgThumbVideo6, imgThumbVideo7, imgThumbVideo8;
        TextView tvTitle;
        LinearLayout layoutItemClicked,llClick;

        public ItemViewHeader(View itemView) {
            super(itemView);
            imgThumbVideo1 = itemView.findViewById(R.id.imgThumbVideo1);
            imgThumbVideo2 = itemView.findViewById(R.id.imgThumbVideo2);
            imgThumbVideo3 = itemView.findViewById(R.id.imgThumbVideo3);
            imgThumbVideo4 = itemView.findViewById(R.id.imgThumbVideo4);
            imgThumbVideo5 = itemView.findViewById(R.id.imgThumbVideo5);
            imgThumbVideo6 = itemView.findViewById(R.id.imgThumbVideo6);
            imgThumbVideo7 = itemView.findViewById(R.id.imgThumbVideo7);
            imgThumbVideo8 = itemView.findViewById(R.id.imgThumbVideo8);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            layoutItemClicked = itemView.findViewById(R.id.layoutItemClicked);
            llClick = itemView.findViewById(R.id.llClick);
        }
    }

    /**
     * onBindViewHolder never touches this holder, so the spinner shows whatever state the
     * screen_progress layout gives it.
     */
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
