/*
 * Plays a local video full screen on a resizable surface and steps through
 * VideoData.mediaArrayList by index. Creating the surface calls MediaPlayerset, which prepares a
 * new MediaPlayer and, on the first run only, builds the VideoControllerView. onPrepared then
 * hides the loading view, picks an orientation from the video's shape and starts playback. The
 * controller drives playback through the MediaPlayerControlListener methods to pause, seek, zoom,
 * resize, rotate and move between videos. Screen-off, an incoming call, onPause and onStop each
 * pause through the controller and show it when one exists, while onDestroy, exit and Back release
 * the player.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.ResizeSurfaceView;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.ScreenUtil;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.VideoControllerView;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.utility;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener,MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    /**
     * Set only in onPrepared; while either is 0, onVideoSizeChanged and onConfigurationChanged
     * skip resizing.
     */
    private int video_height;
    private int video_width;
    private String str_videoPath;
    private String str_videoTitle;
    /**
     * Reported by isComplete; set when playback ends without repeat, cleared by onPrepared and
     * start.
     */
    private boolean b_Complete;
    /**
     * Index into VideoData.mediaArrayList; loadNextVideo and loadPreviousVideo keep it within the
     * list's bounds.
     */
    private int video_index;
    MediaPlayer mediaPlayer;

    BroadcastReceiver mybroadcast;
    VideoControllerView videocontrollerView;
    ResizeSurfaceView resizeSurfaceview_videoSurface;
    PhoneStateListener phoneStateListener;
    private Uri uri_videoUri;
    private View view ;
    private View loading_View ;
    private Activity activity;
    private String str_getUri;
    private int id = 0;
    /**
     * Scale mode passed to ResizeSurfaceView.adjustSize and zoomVideo; only changeScreenSize
     * replaces it.
     */
    private String screen_size = "Fit Screen";

    /**
     * Shown only by toggleRotateScreen, when it switches to landscape while nothing is playing.
     */
    public RelativeLayout rlProVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        // A first launch reads the index, path, title and uri string from the intent extras. A
        // recreated activity reads back what onSaveInstanceState kept: the index, stored as a
        // String and parsed to int, the path and the title.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                video_index = 1;
            } else {
                video_index = extras.getInt("POSITION");
                str_videoPath = extras.getString("getPath");
                str_videoTitle = extras.getString("getName");
                str_getUri = extras.getString("getUri");

            }
        } else {
            // The index was saved as a String by onSaveInstanceState, so it is read back as one
            // and parsed.
            video_index = Integer.parseInt((String) savedInstanceState.getSerializable("POSITION"));
            str_videoPath = savedInstanceState.getString("getPath");
            str_videoTitle = savedInstanceState.getString("getName");
        }

        activity = VideoPlayer.this;

        // The content uri, not the raw path, is what MediaPlayerset hands to setDataSource.
        uri_videoUri = utility.getVideoContentUri(this, new File(str_videoPath));

        resizeSurfaceview_videoSurface = findViewById(R.id.resizevideoSurface);
        view = findViewById(R.id.rl_video_container) ;
        loading_View = findViewById(R.id.progress_loading) ;

        TextView tv = findViewById(R.id.tvMessage);
        tv.setText( Html.fromHtml("Get Update Version For Video Player " + "<b>(No Ads"+" Or Without Ads)</b>"));

        rlProVersion = findViewById(R.id.rlProVersion);

        // Playback starts from here: surfaceCreated builds the player once the surface exists.
        resizeSurfaceview_videoSurface.getHolder().addCallback(this);
        view.setOnClickListener(new mainViewOnClick());


        // Pauses and shows the controls when the screen turns off; unregistered in onDestroy.
        mybroadcast=new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("[BroadcastReceiver]","MyReceiver");
                if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) )
                {
                    Log.i("[BroadcastReceiver]","Screen OFF");
                    Log.e("Phone Incomming", "Screen Off");
                    if (videocontrollerView != null ) {
                        videocontrollerView.doPause();
                        videocontrollerView.show ();
                    }
                }
            }
        };

        super.registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Only the ringing state pauses playback; every other state just goes on to the base
        // class.
        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if ( state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.e("Phone Incomming", "Yuup");
                    if (videocontrollerView != null ) {
                        videocontrollerView.doPause();
                        videocontrollerView.show ();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Opened by pause() each time a playing video is paused. The dialog can't be cancelled, so the
     * close container is the only way out, and it also resumes the player.
     */
    private void ShowDialogFBNative(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_video_dialog_fb_nativead);
        dialog.setCancelable(false);
        dialog.setTitle("Custom Dialog");

        //For Facebook Banner
        AdView adView_banner = new AdView(this, getString(R.string.fb_banner_rectangle), AdSize.RECTANGLE_HEIGHT_250);
        // Find the Ad Container
        LinearLayout adContainer = dialog.findViewById(R.id.native_ad_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView_banner);
        // Request an ad
        adView_banner.loadAd();

        dialog.show();

        LinearLayout txt_dismiss = dialog.findViewById(R.id.closedialog);

        txt_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mediaPlayer.start();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names must match what onCreate reads on recreation; the uri string is not saved.
        outState.putString("POSITION", String.valueOf(video_index));
        outState.putString("getPath", str_videoPath);
        outState.putString("getName", str_videoTitle);
    }

    @Override
    protected void onDestroy() {
        if ( mybroadcast != null) {
            unregisterReceiver(mybroadcast);
        }
        resetPlayer();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // While the controller is locked, Back is swallowed and the activity stays. Otherwise the
        // player is stopped and released before leaving. A player that never started has no
        // controller, and Back leaves it too.
        if (videocontrollerView == null) {
            resetPlayer();
            super.onBackPressed();
        } else if (!videocontrollerView.isLocked()) {
            // The player is stopped and released here rather than through resetPlayer, and the
            // controller is dropped, so no callback reaches either one while leaving.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            videocontrollerView = null;
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        if ( videocontrollerView != null ) {
            videocontrollerView.doPause () ;
            videocontrollerView.show();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if ( videocontrollerView != null){
            videocontrollerView.doPause () ;
            videocontrollerView.show();
        }
        super.onPause();
    }

    /**
     * Releases any previous player and prepares a new one on the shared surface for uri_videoUri.
     * Both branches do the same player setup; the second also builds the controller, so it runs
     * only once. If setDataSource or prepare throws, the exception is swallowed or printed, and
     * the loading view stays visible.
     */
    private void MediaPlayerset() {

        resetPlayer();
        mediaPlayer = new MediaPlayer() ;
        mediaPlayer.setOnVideoSizeChangedListener(this);

        if ( videocontrollerView != null ) {
            loading_View.setVisibility(View.VISIBLE);
            try {

                mediaPlayer.setDataSource(this, uri_videoUri);
                mediaPlayer.prepare() ;
                // Listeners are attached after the synchronous prepare; onPrepared is what hides
                // the loading view and starts playback.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());

            } catch (IllegalArgumentException | IllegalStateException ignored) {

            } catch (NullPointerException | IOException | SecurityException e) {
                e.printStackTrace();
            }
        } else {
            loading_View.setVisibility(View.VISIBLE);
            try {
                mediaPlayer.setDataSource(this, uri_videoUri);
                mediaPlayer.prepare() ;
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
                videocontrollerView = new VideoControllerView.Builder(this, this)
                        .withVideoTitle(str_videoTitle)
                        .withVideoSurfaceView(resizeSurfaceview_videoSurface)
                        .canControlBrightness(true)
                        .canControlVolume(true)
                        .canSeekVideo(true)
                        .build(findViewById(R.id.frame_videoSurfaceViewContainer));
            } catch (IllegalArgumentException | IllegalStateException ignored) {

            } catch (NullPointerException | IOException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * With 5 videos and index 4, 4+1 < 5 fails, so the last video stays loaded.
     */
    public void loadNextVideo() {
        if ( video_index+1 < VideoData.mediaArrayList .size()) {
            video_index++ ;
            loadVideo() ;
        }
    }
    
    public void loadPreviousVideo() {
        // At index 0 the check fails and nothing reloads.
        if (video_index-1 >= 0) {
            video_index-- ;
            loadVideo() ;
        }
    }

    /**
     * Relies on videocontrollerView being set, since it updates the title. MediaPlayerset then
     * takes its first branch and the existing controller is kept.
     */
    private void loadVideo() {
        str_videoPath = VideoData.mediaArrayList .get(video_index) .getPath() ;
        str_videoTitle = VideoData.mediaArrayList .get(video_index) .getName() ;
        uri_videoUri = utility.getVideoContentUri(this, new File(str_videoPath)) ;
        videocontrollerView.setVideoTitle(str_videoTitle);
        MediaPlayerset();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        // The gate reads the fields filled by onPrepared, not the callback's arguments. Resizing
        // always uses "Fit Screen" against the container's current size.
        if( video_height > 0 && video_width > 0) {
            resizeSurfaceview_videoSurface.adjustSize(view.getWidth(), view.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
            resizeSurfaceview_videoSurface.saveMinMaxVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-fits against the new device pixel size using the surface's current dimensions and the
        // chosen scale mode, once a video has been prepared.
        if( video_width > 0 && video_height > 0) {

            resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), resizeSurfaceview_videoSurface.getWidth(), resizeSurfaceview_videoSurface.getHeight(), screen_size);

        }

    }

    private void resetPlayer() {
        if ( mediaPlayer != null ) {
            mediaPlayer.reset() ;
            mediaPlayer.release() ;
            mediaPlayer = null ;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The first surface gets a fresh player. A recreated surface, for example after returning
        // to the activity, is reattached to the existing one.
        if ( mediaPlayer == null ) {
            MediaPlayerset() ;
        } else {
            mediaPlayer.setDisplay(resizeSurfaceview_videoSurface .getHolder()) ;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // With no controller the player is released outright. Otherwise it is only paused, so
        // surfaceCreated can reattach it.
        if ( videocontrollerView == null) {
            resetPlayer() ;
        } else if ( mediaPlayer != null ) {
            mediaPlayer.pause() ;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        loading_View.setVisibility(View.GONE);
        resizeSurfaceview_videoSurface.setVisibility(View.VISIBLE);

        // A new video is not complete until it ends again.
        b_Complete = false;
        video_height = mp.getVideoHeight();
        video_width = mp.getVideoWidth();

        // Wider than tall selects landscape: 1920x1080 gives landscape, while 720x1280 and square
        // videos give portrait. Both branches of each SDK check request the same orientation.
        if (video_width > video_height) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        }


        mediaPlayer.start();
        // Keeps the controller's play/pause state in step with the start just made.
        videocontrollerView.togglePausePlay();
    }

    @Override
    public int getCurrentPosition() {
        if ( mediaPlayer != null ) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if ( mediaPlayer != null ) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return b_Complete;
    }

    @Override
    public void pause() {

        // Pausing an already paused or missing player does nothing and shows no dialog.
        if ( mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ShowDialogFBNative();
        }
    }

    @Override
    public void seekTo(int position) {
        if ( mediaPlayer != null ) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void start() {
        if ( mediaPlayer != null ) {
            mediaPlayer.start() ;
            // Restarting clears the completion mark that onCompletion set.
            b_Complete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // Reads the orientation this activity requested, not the device's physical orientation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {

        // Flips between the two sensor orientations. The banner is hidden in portrait and shown in
        // landscape only while paused.
        if ( isLandscape() ) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;

            if ( rlProVersion != null )
                rlProVersion.setVisibility(View.GONE);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ;

            if ( rlProVersion != null && !isPlaying())
                rlProVersion.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on the activity unconsumed, so the views and controller
        // handle them.
        return false ;
    }

    class mainViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps before the controller exists are ignored.
            if ( videocontrollerView != null ) {
                videocontrollerView.toggleControllerView() ;
            }
        }
    }

    @Override
    public void changeScreenSize(String change_size) {

        screen_size  = change_size;
        // Uses the video size recorded in onPrepared, so before that both dimensions are 0.
        resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), video_width, video_height, screen_size);

    }

    @Override
    public void zoomVideo(String direction) {
        resizeSurfaceview_videoSurface.zoomVideo(ScreenUtil .getDeviceWidth(this, "pixel"), ScreenUtil .getDeviceHeight(this, "pixel"), mediaPlayer .getVideoWidth(), mediaPlayer .getVideoHeight(), screen_size, direction);
        // The surface's zoom percentage is shown with a percent sign, such as 120 becoming "120%".
        videocontrollerView.showInfo(resizeSurfaceview_videoSurface.getZoomPercentage() + "%");
    }

    @Override
    public void exit() {
        resetPlayer();
        this.finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without repeat, this marks the video complete and moves to the next one, whose
        // onPrepared clears the mark. At the end of the list the index stays put, and only the
        // controls are shown.
        if (!videocontrollerView .getRepeat()) {
            b_Complete = true;
            loadNextVideo() ;
            videocontrollerView .show() ;
        } else {
            // On repeat, start after completion plays the same video again from the beginning; a
            // player already set to loop is stopped instead.
            if(mp.isLooping()){
                mp.stop();
            }else {
                mp.start();
            }
        }
    }
}
