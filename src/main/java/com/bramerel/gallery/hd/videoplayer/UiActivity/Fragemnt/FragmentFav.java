/*
 * Shows the videos that DatabaseHandler returns in a list that is rebuilt on every resume, so the
 * adapter always reflects the database. A tap starts VDA with the tapped ModelVideo as an extra.
 * Delete takes the row out of the list, deletes the matching file if one exists, then deletes the
 * database row.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.adapters.DownloadAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The Downloads tab: the videos recorded in DatabaseHandler, newest first. A tap opens the
 * details screen, and delete removes the downloaded file and the row.
 */
public class FragmentFav extends Fragment implements DownloadAdapter.OnClickListenerItem {
    /**
     * Final and handed to the adapter once, so reloads change its contents in place and the
     * adapter keeps the same reference.
     */
    private final ArrayList<ModelVideo> list = new ArrayList<>();
    private DatabaseHandler db;
    private DownloadAdapter adapter;

    public static FragmentFav newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        FragmentFav fragment = new FragmentFav();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav, container, false);
        db = new DatabaseHandler(getActivity());
        adapter = new DownloadAdapter(getActivity(), list);
        adapter.setOnClickListenerItem(this);
        RecyclerView recyclerView = view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before refilling, so returning to the tab never shows a row twice.
        list.clear();
        list.addAll(db.getAllFav());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickedItem(int position) {
        Intent intent = new Intent(getActivity(), VDA.class);
        // The whole ModelVideo goes under the "video_id" key, not just its ID.
        intent.putExtra("video_id", list.get(position));
        startActivity(intent);
    }

    @Override
    public void onDeleteButtonClicked(int pos, ImageView imgDelete) {
        ModelVideo video = list.remove(pos);
        String videoPath = video.getVideoPath();
        // Only the file name after the last '/' is kept: "/a/b/clip.mp4" gives "clip.mp4". A path
        // with no '/' gives an index of -1, so the whole string is used.
        File file = Utility.createFile(videoPath.substring(videoPath.lastIndexOf('/') + 1));
        // A null or missing file is skipped, and the database row is still deleted.
        if (file != null && file.exists()) {
            file.delete();
        }
        db.deleteFav(video.getVideoID());
        adapter.notifyDataSetChanged();
    }
}
