/*
 * Shows one video's detail screen: it plays the clip, downloads it, and hands the saved file to
 * one of several share targets chosen by an integer action code. onCreate reads the ModelVideo,
 * finds the views, runs initData and then LoadVideo, which starts playback at once from a
 * non-empty local copy if one exists, else from the model's path. Each share or download click
 * goes through a two-second guard into downloadFile. downloadFile checks the storage permission,
 * then shares an existing file or starts a Downloader task whose progress callbacks refresh the
 * download buttons. Two seconds after creation, a posted message shows an interstitial ad,
 * alternating between two ad networks.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity.Fragemnt;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.CircleProgressBar;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.DatabaseHandler;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Downloader;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.ModelVideo;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.OnProgressDownloadInterface;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.PrefManager;
import com.bramerel.gallery.hd.videoplayer.StaticDataUtisl.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoData;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the shown ModelVideo and one shared click guard; views are looked up once in onCreate, and
 * all later methods assume they are non-null.
 */
public class VDA extends BaseActivity {
    private CircleProgressBar line_progress;
    private ImageView imgBack;
    private ImageView imageViewThumbDetails;
    private VideoView video_view;
    private View layoutProgress;
    private View layoutScrollContainer;
    private ImageView imgPlayIco;
    private DatabaseHandler db;
    private ModelVideo model;
    private RecyclerView recyclerViewRelated;
    private ProgressBar progressBarRelated;
    /**
     * Last portrait state seen by the orientation listener: 1 means portrait, 0 means not. It
     * starts at 0, so the first portrait reading flips it.
     */
    private int savedOrientation;
    private ImageView imgShareWhatsapp;
    private LinearLayout layoutShare;
    private View imgShareAction;
    private ImageView imgCancelDownload;
    /**
     * Debounce flag shared by every share and download button: set on the first click and cleared
     * by startDownloadActionHandler, so taps inside that window do nothing.
     */
    private boolean isDownloadActionClicked = false;
    private PrefManager prefManager;
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private com.github.clans.fab.FloatingActionMenu fab_menu;//floating tab add
    private com.github.clans.fab.FloatingActionButton fab1;
    private com.github.clans.fab.FloatingActionButton fab2;
    private com.github.clans.fab.FloatingActionButton fab3;
    private com.github.clans.fab.FloatingActionButton fab4;
    private com.github.clans.fab.FloatingActionButton imgDownloadVideoDetails1;//fab download
    /**
     * AdMob interstitial; it is created only on the odd-count branch of messageHandler, so it may
     * stay null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Enabled in onCreate with the application context, and disabled in onDestroy so it stops
     * calling back into a finished activity.
     */
    private OrientationEventListener orientationEventListener;

    /**
     * Created when the activity is built on the main thread, so handleMessage runs on the UI
     * thread even though the message is sent from the sleeper thread in onCreate.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen left before the delay ran out shows no ad.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // FBGoogleAdsLatest is bumped once per onCreate, so openings of this screen alternate
            // between the com.facebook.ads interstitial (even) and the AdMob one (odd).
            if (VideoData.FBGoogleAdsLatest % 2 == 0) {
                setFacebookAds();
            } else {
                interstitialAd = new InterstitialAd(VDA.this);
                interstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
                loadInterstitial();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        // Bumped before the delayed message is sent, so the parity check in messageHandler sees
        // this opening's count.
        VideoData.FBGoogleAdsLatest++;
        // Waits two seconds off the UI thread, then asks messageHandler to show an ad. The send
        // sits in finally, so an interrupted sleep still sends the message, just early.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                } finally {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        };
        myThread.start();


        imgDownloadVideoDetails1 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.imgDownloadVideoDetails1);
        fab1 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fab1);
        fab2 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fab2);
        fab3 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fab3);
        fab4 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fab4);

        fab_menu = (com.github.clans.fab.FloatingActionMenu) findViewById(R.id.fab_menu);
        fab_menu.setOnMenuToggleListener(new com.github.clans.fab.FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });
        // All four fabs share one listener type that tells them apart by identity in
        // onButtonClick.
        fab1.setOnClickListener(onButtonClick());
        fab2.setOnClickListener(onButtonClick());
        fab3.setOnClickListener(onButtonClick());
        fab4.setOnClickListener(onButtonClick());

        // Tapping the menu body while it is open closes it, with animation.
        fab_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isOpened()) {
                    fab_menu.close(true);
                }
            }
        });




        // After recreation the model comes from the bundle that onSaveInstanceState filled under
        // the same "video_id" key; otherwise it comes from the launching intent. It must be set
        // before initData and LoadVideo, which both dereference it.
        if (savedInstanceState != null) {
            model = (ModelVideo) savedInstanceState.getSerializable("video_id");
        } else {
            model = (ModelVideo) getIntent().getSerializableExtra("video_id");
        }
        Log.d("myVid", model.toString());
        prefManager = new PrefManager(this);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        db = new DatabaseHandler(this);
        layoutScrollContainer = findViewById(R.id.layoutScrollContainer);
        layoutShare = findViewById(R.id.layoutShare);
        recyclerViewRelated = findViewById(R.id.recyclerViewRelated);
        imageViewThumbDetails = findViewById(R.id.imageViewThumbDetails);
        video_view = findViewById(R.id.video_view);
        imgPlayIco = findViewById(R.id.imgPlayIco);
        progressBarRelated = findViewById(R.id.progressBarRelated);
        imgShareWhatsapp = findViewById(R.id.imgShareWhatsapp);
        layoutProgress = findViewById(R.id.layoutProgress);
        line_progress = findViewById(R.id.line_progress);
        // Context.getColor exists only from API 23, so older devices keep the bar's default text
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            line_progress.setProgressTextColor(getColor(R.color.colorAccent));
        }
        imgCancelDownload = findViewById(R.id.imgCancelDownload);
        imgShareAction = findViewById(R.id.imgShareAction);

        initData();
        // Posted so it runs after the first layout pass, when the container's screen position is
        // known.
        layoutScrollContainer.post(new LogDpRunnable());


        video_view.setOnErrorListener(new VideoErrorListener());
        video_view.setOnCompletionListener(new VideoCompletionListener());

        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Switches the requested orientation back to USER only when the device crosses
                // between portrait and non-portrait. This releases the portrait lock set by
                // onBackPressed once the phone is physically turned. For example, readings of 90
                // then 10 degrees set savedOrientation to 0 and then to 1, calling
                // setRequestedOrientation each time.
                boolean isPortrait = isPortrait(orientation);
                if (!isPortrait && savedOrientation == 1) {
                    savedOrientation = 0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else if (isPortrait && savedOrientation == 0) {
                    savedOrientation = 1;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };
        // Devices without an orientation sensor skip enabling, so the flip logic above never runs
        // on them.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        findViewById(R.id.imageViewThumbDetails).setOnClickListener(new ThumbnailClickListener());

        // Runs after initData, so the thumbnail state initData sets up is replaced straight away
        // by the playing video.
        LoadVideo();
    }

    //floating click
    private View.OnClickListener onButtonClick() {
        // Maps fab1..fab4 to action codes 4, 3, 2, 1. Any other view falls back to 1. The code
        // goes to downloadFile under the shared two-second debounce, and the menu closes after
        // every click, even one ignored by the guard.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v == fab1) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(4);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab2) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(3);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab3) {

                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(2);
                            startDownloadActionHandler(2000);
                        }
                    } else if (v == fab4) {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(1);
                            startDownloadActionHandler(2000);
                        }
                    } else {
                        if (!isDownloadActionClicked) {
                            isDownloadActionClicked = true;
                            downloadFile(1);
                            startDownloadActionHandler(2000);
                        }
                    }
                    // Any exception from the download path is swallowed here, so a failed click
                    // leaves no trace.
                    fab_menu.close(true);
                } catch (Exception e) {
                }
            }
        };
    }
    //end fab click

    //  set facebook ads
    private void setFacebookAds() {
        // Loads an interstitial from the com.facebook.ads library and shows it as soon as it
        // loads. The instance is local and held only by its listener.
        final com.facebook.ads.InterstitialAd interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_Interstitial));
        interstitialAdFB.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows only a loaded ad that has not been invalidated; in every other case the
                // callback does nothing.
                if (interstitialAdFB == null || !interstitialAdFB.isAdLoaded()) {
                } else if (interstitialAdFB.isAdInvalidated()) {
                } else {
                    // Show the ad
                    interstitialAdFB.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Called from onAdLoaded, so the show branch is the usual path; if the ad is somehow not
     * ready, it requests another load instead.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Skips a new request while one is in flight or an ad is already held, so repeated calls send
     * no duplicate requests. It requires interstitialAd to have been created already.
     */
    private void loadInterstitial() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Switches from thumbnail to player and prepares the clip; playback starts in the prepared
     * callback, not here.
     */
    private void LoadVideo() {
        if (video_view.isPlaying()) {
            video_view.pause();
        }
        // Resets the player so a previously set URI or state does not carry into the new
        // preparation.
        video_view.reset();
        imageViewThumbDetails.setVisibility(View.GONE);
        imgPlayIco.setVisibility(View.GONE);
        video_view.setVisibility(View.VISIBLE);
        Uri videoUri;
        File localFile = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
        // A zero-length file, such as one just created for a download, is treated as absent, so
        // playback streams from the model's path instead.
        if (localFile != null && localFile.exists() && localFile.length() > 0) {
            videoUri = Uri.fromFile(localFile);
        } else {
            String videoPath = model.getVideoPath();
            videoUri = Uri.parse(videoPath);
        }

        // Aspect-ratio measuring with FIT_CENTER letterboxes the video inside the view rather than
        // stretching it.
        video_view.setVideoURI(videoUri);
        video_view.setMeasureBasedOnAspectRatioEnabled(true);
        video_view.setScaleType(ScaleType.FIT_CENTER);
        video_view.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                video_view.start();
            }
        });
    }

    /**
     * Resets the header to thumbnail mode, wires the buttons, and shows the progress row only if a
     * download for this video id is already running, for example one started before the screen was
     * recreated.
     */
    private void initData() {
        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        imgPlayIco.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        line_progress.setProgress(0);
        setHeaderImage();
        setDownload();
        setAction();
        // Posted so layoutShare has its children laid out before manageShareView counts them.
        layoutShare.post(new ManageShareViewTask());

        if (Downloader.isDownloadRunning(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
        }
    }

    private void setHeaderImage() {


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Glide.with(this).load(model.getThumbImage()).into(imageViewThumbDetails);
    }

    /**
     * Chooses between the single download button, shown when no local file exists, and the fab
     * share menu, shown when the file exists. Unlike playback, this checks only that the file
     * exists, not its length. It is called again after a cancel and after a finished download to
     * refresh that choice.
     */
    private void setDownload() {
        File localFile = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
        if (localFile != null && localFile.exists()) {
            imgDownloadVideoDetails1.setVisibility(View.GONE);
            fab_menu.setVisibility(View.VISIBLE);
        } else {
            imgDownloadVideoDetails1.setVisibility(View.VISIBLE);
            fab_menu.setVisibility(View.GONE);
        }

        // Code 0 here, and code 1 for imgShareWhatsapp; both go through downloadFile, so the same
        // permission and existing-file rules apply.
        imgDownloadVideoDetails1.setOnClickListener(new DownloadClickListener());
        imgShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(1);
                    startDownloadActionHandler(2000);
                }
            }
        });

        imgCancelDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel acts only while a task for this video id runs. It deletes the partial
                // file, so setDownload then shows the download button again instead of the share
                // menu.
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    Downloader.cancelTask(model.getVideoID());
                    layoutProgress.setVisibility(View.GONE);
                    line_progress.setProgress(0);

                    File localFile = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    if (localFile != null && localFile.exists()) {
                        localFile.delete();
                    }
                    setDownload();
                }
            }
        });

        // The listener is static on Downloader, so a download started later, including from the
        // auto-replayed permission path, also attaches progress callbacks to this screen.
        // onDestroy clears it.
        Downloader.setOnDownloadingStartListener(new Downloader.OnDownloadingStartListener() {
            @Override
            public void onDownloadStart(ModelVideo model) {
                initProgressDownload();
            }
        });
        // Attaches to a task already in progress when the screen opens.
        initProgressDownload();
    }


    String getfilename(String str) {
        String section = "";
        if (str.length() > 4) {
            try {
                section = str.substring(str.lastIndexOf('/') + 1);
            } catch (Exception e) {
            }
        }
        return section;
    }

    /**
     * pos is an action code passed unchanged to Utility and reused as the permission request code,
     * so onRequestPermissionsResult can replay the same action. The steps are: permission, app
     * check, running-download guard, share if the file exists, otherwise start a download.
     */
    private void downloadFile(int pos) {
        if (checkPermission(this, pos)) {
            if (Utility.checkIfAppInstallForAction(this, pos)) {
                // A second tap during a running download only shows a toast; the file is still
                // partial, so it cannot be shared yet.
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    showToast("Please wait until video download");
                    return;
                }
                String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);

                File localFile = Utility.createFile(fileName);
                // An existing file is shared straight away, with no new download and no postLike
                // call.
                if (localFile != null && localFile.exists()) {
                    Utility.shareVideo(this, pos, fileName);
                    return;
                }

                Utility.postLike(model.getVideoID(), prefManager.getUniqueKey());

                Utility.showAppRaterOnDownload(this);

                // Starts the task under the model's id; its progress reaches this screen through
                // the start listener set in setDownload.
                Downloader.startAction(model, pos, db);

                layoutProgress.setVisibility(View.VISIBLE);
                line_progress.setProgress(0);
            }
        }
    }

    /**
     * Returns true only below API 23 or when storage permission is already granted. In every other
     * case it returns false after starting one of three prompts, and the action resumes only
     * through onRequestPermissionsResult or a later tap.
     */
    private boolean checkPermission(final Activity activity, final int pos) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The platform asks for a rationale after an earlier denial, so this dialog explains the
        // request before asking again, reusing pos as the request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle("Need Storage Permission");
            alertBuilder.setMessage("This app needs storage permission.");
            alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pos);
                }
            });

            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else if (prefManager.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle("Need Storage Permission");
            alertBuilder.setMessage("This app needs storage permission.");
            alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));

                    startActivity(myAppSettings);
                    showToast("Go to Permissions to Grant Storage");
                }
            });

            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            // First ever request: neither rationale nor stored flag, so the system prompt is shown
            // directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pos);
        }
        // Recorded on every denied check, which turns the next rationale-free case into the
        // settings branch above.
        prefManager.setPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current grant state rather than grantResults, then reruns downloadFile with
        // the code that started the request; for example, a tap with code 3 that triggered the
        // prompt continues as downloadFile(3) once granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile(requestCode);
        }
    }

    /**
     * Does nothing unless Downloader holds a task for this video id. Each call replaces that
     * task's progress listener with one bound to this activity.
     */
    private void initProgressDownload() {
        if (Downloader.getDownloadingTasksMap().containsKey(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
            Downloader.getDownloadingTask(model.getVideoID()).setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
                @Override
                public void onProgress(int per) {
                    try {
                        // Tinting the button needs API 21; older devices hide the download button
                        // while progress is reported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imgDownloadVideoDetails1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f204a7")));
                            imgDownloadVideoDetails1.setColorFilter(ContextCompat.getColor(VDA.this, R.color.fbColor), PorterDuff.Mode.SRC_IN);
                        } else {
                            imgDownloadVideoDetails1.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        System.out.println("" + e.toString());
                    }
                    try {
                        line_progress.setProgress(per);
                        line_progress.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        System.out.println("" + e.toString());
                    }
                }

                @Override
                public void onFinish() {
                    line_progress.setVisibility(View.GONE);
                    layoutProgress.setVisibility(View.GONE);
                    // Re-evaluating the local file swaps the download button for the fab share
                    // menu once the file is in place.
                    setDownload();
                }
            });
        }
    }

    /**
     * Binds the row of share icons to action codes 6, 1, 2, 3, 5 and 4, all under the same
     * two-second debounce as the fabs. Any failure to find a view stops the remaining bindings.
     */
    private void setAction() {
        try {
            imgShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(6);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(1);
                        startDownloadActionHandler(2000);
                    }
                }

            });

            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(2);
                        startDownloadActionHandler(2000);
                    }
                }

            });

            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(3);
                        startDownloadActionHandler(2000);
                    }
                }

            });

            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(5);
                        startDownloadActionHandler(2000);
                    }
                }

            });

            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(4);
                        startDownloadActionHandler(2000);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared click guard after the given number of milliseconds, using a Handler on the
     * calling UI thread.
     */
    private void startDownloadActionHandler(int duration) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadActionClicked = false;
            }
        }, duration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trims the share row once it is laid out, starting from its current child count.
     */
    class ManageShareViewTask implements Runnable {

        @Override
        public void run() {
            manageShareView(layoutShare.getChildCount());
        }
    }

    /**
     * In landscape, the first back press only forces portrait; leaving takes a second press made
     * in portrait. The orientation listener lifts that lock again when the device is turned.
     */
    @Override
    public void onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes the second-to-last child until count icons fit, so the last child always stays.
     * Example with 2 px per dp on a 720 px screen: width 720 - 32 = 688; 8 icons need 8 × (80 +
     * 32) = 896, so one is removed; 7 need 784, so another goes; 6 need 672, which fits.
     */
    private void manageShareView(int count) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A 16 dp margin is kept off the screen width.
        int width = size.x - Utility.convertDpToPixel(16, getApplicationContext());
        int g_width = getLayoutWidth(count);
        Log.d("width", "Screen : " + width + "   Layout : " + g_width);

        if (g_width > width) {

            // count and the real child count drop together, because each recursion follows exactly
            // one removal.
            layoutShare.removeViewAt(layoutShare.getChildCount() - 2);
            manageShareView(count - 1);
        } else {
            Log.d("width", "complete");
        }
    }

    /**
     * Each icon is budgeted at 40 dp plus 16 dp of spacing, so the total is count × 56 dp in
     * pixels.
     */
    private int getLayoutWidth(int count) {
        return Utility.convertDpToPixel(40, getApplicationContext()) * count + Utility.convertDpToPixel(16, getApplicationContext()) * count;
    }

    /**
     * Logs, in dp, the space between the top of the scroll container and the bottom of the
     * display.
     */
    class LogDpRunnable implements Runnable {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int[] top = new int[2];
            layoutScrollContainer.getLocationOnScreen(top);
            Log.d("myDp", "" + Utility.convertPixelsToDp(height - top[1], getApplicationContext()));
        }
    }

    /**
     * Keeps the model across recreation under the key onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("video_id", model);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pausing keeps audio from playing while the screen is hidden; playback does not resume on
     * return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_view.release();
        orientationEventListener.disable();
        // Drops the static start listener so Downloader keeps no reference to this finished
        // activity.
        Downloader.setOnDownloadingStartListener(null);
    }

    /**
     * Degrees from OrientationEventListener: 30 or 340 count as portrait, 90 does not. The unknown
     * reading of -1, given when the device lies flat, also counts as portrait.
     */
    private boolean isPortrait(int orientation) {
        return orientation < 45 || orientation > 315;
    }

    /**
     * Brings the thumbnail and play icon back at the end, so the thumbnail click can replay the
     * clip.
     */
    class VideoCompletionListener implements OnCompletionListener {
        @Override
        public void onCompletion() {
            imageViewThumbDetails.setVisibility(View.VISIBLE);
            imgPlayIco.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a toast and runs onBackPressed, which leaves the screen in portrait or only rotates it
     * in landscape. In the landscape case, the thumbnail is restored so the user can retry.
     */
    class VideoErrorListener implements OnErrorListener {
        @Override
        public boolean onError(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
            onBackPressed();
            imageViewThumbDetails.setVisibility(View.VISIBLE);
            imgPlayIco.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * The single download button uses code 0 and a shorter 500 ms guard than the share buttons.
     */
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isDownloadActionClicked) {
                isDownloadActionClicked = true;
                downloadFile(0);
                startDownloadActionHandler(500);
            }
        }
    }

    /**
     * Replays the clip from the thumbnail with the same steps as LoadVideo: reset, choose a
     * non-empty local file over the model's path, and start once prepared.
     */
    class ThumbnailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (video_view.isPlaying()) {
                video_view.pause();
            }
            video_view.reset();
            imageViewThumbDetails.setVisibility(View.GONE);
            imgPlayIco.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);
            Uri videoUri;
            File localFile = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
            if (localFile != null && localFile.exists() && localFile.length() > 0) {
                videoUri = Uri.fromFile(localFile);
            } else {
                String videoPath = model.getVideoPath();
                videoUri = Uri.parse(videoPath);
                Log.d("myVideoPathDecoded", videoPath);
            }


            video_view.setVideoURI(videoUri);
            video_view.setMeasureBasedOnAspectRatioEnabled(true);
            video_view.setScaleType(ScaleType.FIT_CENTER);
            video_view.setOnPreparedListener(new VideoPreparedListener());
        }

        class VideoPreparedListener implements OnPreparedListener {
            @Override
            public void onPrepared() {
                video_view.start();
            }
        }
    }
}
