/*
 * Shows one saved item full screen, using the ModelSaved passed through the arguments bundle:
 * images load through Glide, and videos go into a VideoView. A video gets its URI only when the
 * host calls fragmentBecameVisible, starts once it is prepared, and is paused by
 * fragmentBecameHide, so only the page on screen plays. Taps on the left and right areas ask the
 * host SavedDetails activity to move to the previous or next page. onPause and onResume use
 * pauseWhilePlaying so a video restarts only if it was playing when the fragment paused.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bramerel.gallery.hd.videoplayer.R;

import java.io.File;

public class FragmentSavedDetails extends BaseFragment implements FragmentInterfaceDetails {
    public static String EXTRA_MODEL_STATUS = "model";
    private ModelSaved modelStatus;
    private ImageView imgStatus;
    private View clickLeft,clickRight;
    private VideoView video_view;
    /**
     * True only when onPause interrupted playback, so onResume restarts the video only in that
     * case.
     */
    private boolean pauseWhilePlaying = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        // Requires the arguments set by newInstance; the model is read back as a Serializable.
        modelStatus = (ModelSaved) getArguments().getSerializable(EXTRA_MODEL_STATUS);
        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);
        // Both views start hidden and one is then shown, so later code checks video_view's
        // visibility to tell whether this page holds a video.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);
        // Any fileType other than FILE_TYPE_IMAGE is handled as a video.
        if (modelStatus.fileType == Utility.FILE_TYPE_IMAGE) {
            imgStatus.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(Uri.fromFile(new File(modelStatus.filePath))).into(imgStatus);
        } else
            video_view.setVisibility(View.VISIBLE);
        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());
        return view;
    }
    public static FragmentSavedDetails newInstance(ModelSaved modelStatus) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODEL_STATUS,modelStatus);
        FragmentSavedDetails fragment = new FragmentSavedDetails();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast assumes the host activity is SavedDetails; any other host throws ClassCastException
     * on tap.
     */
    class onNext implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            ((SavedDetails)getActivity()).changeNextTabIfAvailable();
        }
    }

    class onPrev implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ((SavedDetails)getActivity()).changePreviousTabIfAvailable();
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // Loading here rather than in onCreateView means a video is prepared only when its page is
        // shown; onplay starts it once it is ready.
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new onplay());
        }
    }
    @Override
    public void fragmentBecameHide() {
        // Pauses without setting pauseWhilePlaying, so onResume will not restart a video hidden by
        // paging.
        if(video_view != null && video_view.isPlaying())
            video_view.pause();
    }
    class onplay implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            video_view.start();
        }
    }
    class onError implements DrmManagerClient.OnErrorListener {
        @Override
        public void onError(DrmManagerClient client, DrmErrorEvent event) {
        }
    }
    class onComplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }
    @Override
    public void onPause() {
        // The visibility test limits this to video pages.
        if(video_view.getVisibility()==View.VISIBLE && video_view.isPlaying()) {
            video_view.pause();
            pauseWhilePlaying = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts only a video that onPause stopped, then clears the flag so a later resume does
        // not restart it again.
        if(video_view.getVisibility()==View.VISIBLE && pauseWhilePlaying) {
            video_view.start();
            pauseWhilePlaying = false;
        }
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
