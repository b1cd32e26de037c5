/*
 * Shows one status item full screen, using the ModelStatus passed through the arguments bundle:
 * images load through Glide, and videos go into a VideoView. A video gets its URI only when the
 * host calls fragmentBecameVisible, starts once it is prepared, and is paused by
 * fragmentBecameHide, so only the page on screen plays. Taps on the left and right areas ask the
 * host StatusDetails activity to move to the previous or next page. pauseWhilePlaying links
 * onPause to onResume so a video restarts only if it was playing when the fragment paused.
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

public class FragmentStatusDetails extends BaseFragment implements FragmentInterfaceDetails {
    public static String EXTRA_MODEL_STATUS = "model";
    private ModelStatus modelStatus;
    private ImageView imgStatus;
    private View clickLeft,clickRight;
    private VideoView video_view;
    /**
     * Set only when onPause stopped a playing video, so onResume restarts playback only in that
     * case.
     */
    private boolean pauseWhilePlaying = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        // Requires the arguments set by newInstance; the model is read back as a Serializable.
        modelStatus = (ModelStatus) getArguments().getSerializable(EXTRA_MODEL_STATUS);
        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);
        // Both views start hidden and one is then shown; video_view's visibility later tells
        // whether this page holds a video.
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
    public static FragmentStatusDetails newInstance(ModelStatus modelStatus) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODEL_STATUS,modelStatus);
        FragmentStatusDetails fragment = new FragmentStatusDetails();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast assumes the host activity is StatusDetails; any other host throws
     * ClassCastException on tap.
     */
    class onNext implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ((StatusDetails)getActivity()).changeNextTabIfAvailable();
        }
    }

    class onPrev implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ((StatusDetails)getActivity()).changePreviousTabIfAvailable();
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // The URI is set only when the page becomes visible, so videos on other pages are not
        // prepared; onplay starts playback once it is ready.
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new onplay());
        }
    }
    @Override
    public void fragmentBecameHide() {
        // Pauses without setting pauseWhilePlaying, so onResume does not restart a video hidden by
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
    class onerror implements DrmManagerClient.OnErrorListener {
        @Override
        public void onError(DrmManagerClient drmManagerClient, DrmErrorEvent drmErrorEvent) {
        }
    }
    class oncomplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }
    }
    @Override
    public void onPause() {
        // Only a video page that is playing records the pause.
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
