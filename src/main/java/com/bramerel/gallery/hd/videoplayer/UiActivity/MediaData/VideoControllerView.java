/*
 * Builds the playback overlay and keeps it in step with a player that it reaches only through
 * MediaPlayerControlListener. Builder collects the options, and build adds the view over the
 * anchor at full size and shows it at once. One Handler runs three timers on the thread that built
 * the view: the progress refresh, which repeats each second only while the controls are visible;
 * hiding the controls after 3000 ms; and hiding the info label after 1000 ms. Several buttons call
 * the listener and then show() to restart the hide timer, while touch drags go to the private
 * brightness and volume helpers.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.gallery.hd.videoplayer.R;

import java.util.Locale;

/**
 * The player's overlay: title, back, lock, play/pause, a seek bar with position and duration,
 * rotate, screen-size mode, zoom and repeat. A vertical drag on the left half of the video sets
 * the window's brightness and on the right half the music volume. While locked, only the lock
 * control answers.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Each show() restarts this delay, so the controls stay up until 3000 ms after the latest
     * interaction.
     */
    private static final int HIDE_AFTER_MS = 3000;
    /**
     * The screen-size button cycles through these names in order. The index starts at 0, so the
     * first tap sends "Stretch", and the tap after "Original" wraps back to "Fit Screen".
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Stretch", "Crop", "Original"};

    /**
     * The player that the overlay drives.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        void seekTo(int position);

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        boolean isPlaying();

        boolean isComplete();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of the SCREEN_SIZES names.
         */
        void changeScreenSize(String screenSize);

        /**
         * Receives "in" or "out" from the two zoom buttons.
         */
        void zoomVideo(String direction);

        void exit();
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private SurfaceView surfaceView;
        /**
         * The three flags default to false, so brightness drags, volume drags and the seek bar
         * stay off unless the builder enables them.
         */
        private boolean brightness;
        private boolean volume;
        private boolean seek;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder canControlVolume(boolean volume) {
            this.volume = volume;
            return this;
        }

        public Builder canSeekVideo(boolean seek) {
            this.seek = seek;
            return this;
        }

        public VideoControllerView build(ViewGroup anchor) {
            VideoControllerView view = new VideoControllerView(this);
            // The overlay fills the anchor, which lets its onTouchEvent receive touches anywhere
            // over the video.
            anchor.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.show();
            return view;
        }
    }

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    private final SurfaceView surfaceView;
    private final boolean canControlBrightness;
    private final boolean canControlVolume;
    private final AudioManager audioManager;
    private final Handler handler = new Handler();
    private final View controls;
    private final TextView title;
    private final TextView playPause;
    private final TextView lock;
    private final TextView repeat;
    private final TextView screenSize;
    private final TextView position;
    private final TextView duration;
    private final TextView info;
    private final SeekBar seekBar;
    private boolean locked;
    private boolean repeatOn;
    /**
     * Index into SCREEN_SIZES for the current mode, kept in the range 0 to 3 by the modulo in the
     * click handler.
     */
    private int screenSizeIndex;
    /**
     * The touch-down x decides the side for the whole gesture. downY is moved forward after each
     * applied step.
     */
    private float downX;
    private float downY;
    /**
     * The part of a volume level that a drag has built up but not yet applied. It is cleared on
     * each touch down.
     */
    private float volumeFraction;
    /**
     * Set once a vertical move passes the threshold, so lifting the finger after a drag does not
     * count as a tap.
     */
    private boolean dragging;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            controls.setVisibility(GONE);
        }
    };
    private final Runnable hideInfo = new Runnable() {
        @Override
        public void run() {
            info.setVisibility(GONE);
        }
    };
    private final Runnable updateProgress = new Runnable() {
        // The seek bar runs from 0 to 1000. A position of 30000 ms in a 120000 ms video gives
        // progress 250.
        @Override
        public void run() {
            int durationMs = listener.getDuration();
            position.setText(time(listener.getCurrentPosition()));
            duration.setText(time(durationMs));
            if (durationMs > 0) {
                // The long multiply matters: in int, 1000 times a position past 2147483 ms (about
                // 36 minutes) would overflow.
                seekBar.setProgress((int) (1000L * listener.getCurrentPosition() / durationMs));
            }
            // The loop stops by itself once the controls are hidden. show() starts it again.
            if (controls.getVisibility() == VISIBLE) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        listener = builder.listener;
        surfaceView = builder.surfaceView;
        canControlBrightness = builder.brightness;
        canControlVolume = builder.volume;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(activity).inflate(R.layout.media_controller, this, true);
        controls = findViewById(R.id.controller_controls);
        title = findViewById(R.id.controller_title);
        playPause = findViewById(R.id.controller_play_pause);
        lock = findViewById(R.id.controller_lock);
        repeat = findViewById(R.id.controller_repeat);
        screenSize = findViewById(R.id.controller_screen_size);
        position = findViewById(R.id.controller_position);
        duration = findViewById(R.id.controller_duration);
        info = findViewById(R.id.controller_info);
        seekBar = findViewById(R.id.controller_seek);
        title.setText(builder.title);
        seekBar.setMax(1000);
        // A disabled seek bar ignores drags, and the progress loop still moves it.
        seekBar.setEnabled(builder.seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress back to milliseconds. For example, 500 of a 120000 ms video
                    // gives 60000, shown as "01:00". The long cast keeps the product from
                    // overflowing.
                    int target = (int) ((long) listener.getDuration() * progress / 1000);
                    listener.seekTo(target);
                    position.setText(time(target));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Keeps the controls up for as long as the thumb is held. Letting go calls show()
                // to restart the timer.
                handler.removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        findViewById(R.id.controller_back).setOnClickListener(v -> listener.exit());
        playPause.setOnClickListener(v -> {
            if (listener.isPlaying()) {
                listener.pause();
            } else {
                listener.start();
            }
            // The label is read back from isPlaying, so it is correct only if the player reports
            // the new state straight after start or pause.
            togglePausePlay();
            show();
        });
        lock.setOnClickListener(v -> {
            locked = !locked;
            lock.setText(locked ? "Unlock" : "Lock");
            for (int id : new int[]{R.id.controller_top, R.id.controller_bottom}) {
                // INVISIBLE keeps the bars' space in the layout, so nothing shifts when they come
                // back.
                findViewById(id).setVisibility(locked ? INVISIBLE : VISIBLE);
            }
            show();
        });
        findViewById(R.id.controller_rotate).setOnClickListener(v -> {
            listener.toggleRotateScreen();
            show();
        });
        screenSize.setOnClickListener(v -> {
            screenSizeIndex = (screenSizeIndex + 1) % SCREEN_SIZES.length;
            screenSize.setText(SCREEN_SIZES[screenSizeIndex]);
            listener.changeScreenSize(SCREEN_SIZES[screenSizeIndex]);
            showInfo(SCREEN_SIZES[screenSizeIndex]);
            show();
        });
        // The zoom buttons do not call show(), so they leave the hide timer running.
        findViewById(R.id.controller_zoom_in).setOnClickListener(v -> listener.zoomVideo("in"));
        findViewById(R.id.controller_zoom_out).setOnClickListener(v -> listener.zoomVideo("out"));
        repeat.setOnClickListener(v -> {
            repeatOn = !repeatOn;
            // The flag is only toggled and reported through getRepeat. The overlay itself never
            // acts on it.
            repeat.setText(repeatOn ? "Repeat on" : "Repeat off");
            showInfo(repeat.getText().toString());
        });
    }

    private static String time(int millis) {
        int seconds = millis / 1000;
        // Minutes are not capped at 60: 3725000 ms gives "62:05". Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the controls, which hide again after a few seconds.
     */
    public void show() {
        controls.setVisibility(VISIBLE);
        // Removing before posting keeps at most one progress loop and one pending hide.
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, HIDE_AFTER_MS);
    }

    public void toggleControllerView() {
        if (controls.getVisibility() == VISIBLE) {
            // updateProgress sees the hidden controls on its next tick and stops rescheduling
            // itself.
            handler.removeCallbacks(hideControls);
            controls.setVisibility(GONE);
        } else {
            show();
        }
    }

    public void doPause() {
        if (listener.isPlaying()) {
            listener.pause();
        }
        togglePausePlay();
    }

    /**
     * Shows the play/pause control in step with the player.
     */
    public void togglePausePlay() {
        playPause.setText(listener.isPlaying() ? "Pause" : "Play");
    }

    /**
     * A short label in the middle of the video that goes away by itself.
     */
    public void showInfo(String text) {
        info.setText(text);
        info.setVisibility(VISIBLE);
        handler.removeCallbacks(hideInfo);
        // Restarting the timer gives the newest label its full second, even if an older one was
        // still showing.
        handler.postDelayed(hideInfo, 1000);
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean getRepeat() {
        return repeatOn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                volumeFraction = 0;
                dragging = false;
                // The down event must be consumed, or the move and up events of this gesture would
                // not arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getY();
                // A move of 20 px or less from the last anchor is ignored. While locked, drags
                // never set dragging, so lifting afterwards toggles the controls like a tap.
                if (!locked && Math.abs(dy) > 20) {
                    dragging = true;
                    // A drag over the whole height moves the setting from its lowest to its highest.
                    float change = dy / getHeight();
                    // Moving the anchor makes each step relative. With a height of 1000 px,
                    // dragging up 100 px in total adds 0.1 over the steps.
                    downY = event.getY();
                    if (downX < getWidth() / 2f) {
                        changeBrightness(change);
                    } else {
                        changeVolume(change);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    toggleControllerView();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeBrightness(float change) {
        if (!canControlBrightness) {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // A negative value means the window follows the system brightness. It is taken as 0.5 so
        // that the drag has a starting point.
        float current = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
        // The floor of 0.01 keeps the screen from going fully dark. For example, 0.5 + 0.1 becomes
        // 0.6, shown as "Brightness 60%".
        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, current + change));
        activity.getWindow().setAttributes(attributes);
        showInfo("Brightness " + Math.round(attributes.screenBrightness * 100) + "%");
    }

    private void changeVolume(float change) {
        if (!canControlVolume) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Fractions of a level add up over the drag's small steps.
        volumeFraction += change * max;
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (int) volumeFraction;
        // The cast truncates toward zero, so the leftover part of a level carries over in either
        // direction. With max 15, two steps of 0.05 give 0.75 (no change) and then 1.5, which
        // applies +1 and keeps 0.5.
        volumeFraction -= (int) volumeFraction;
        volume = Math.max(0, Math.min(max, volume));
        // A flags value of 0 changes the volume without showing the system volume panel. The
        // overlay's own label reports it instead.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        showInfo("Volume " + volume);
    }
}
