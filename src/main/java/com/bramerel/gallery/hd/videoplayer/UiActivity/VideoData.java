/*
 * Lists every video file under external storage, newest first, once read permission is granted,
 * either at start or after the permission dialog. The static mediaArrayList and the adapter's
 * names are filled in the same order, so a list position indexes both, and that position goes to
 * VideoPlayer along with the file's path, name and content uri. Two buttons open the status-feed
 * and status-saver screens.
 */
package com.bramerel.gallery.hd.videoplayer.UiActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bramerel.gallery.hd.videoplayer.R;
import com.bramerel.gallery.hd.videoplayer.Status.MainActivity;
import com.bramerel.gallery.hd.videoplayer.Status.Utility;
import com.bramerel.gallery.hd.videoplayer.UiActivity.MediaData.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher: the video files on the device, newest first, with entries to the video-status feed
 * and the status saver. A tap plays the video in VideoPlayer.
 */
public class VideoData extends AppCompatActivity {
    /**
     * Matched in onRequestPermissionsResult so that only this request's answer triggers the scan.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * The listed videos, which the player pages through.
     */
    public static ArrayList<File> mediaArrayList = new ArrayList<>();
    /**
     * Counts the openings of the feed screens, which choose their ad network by it.
     */
    public static int FBGoogleAdsLatest;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_data);
        findViewById(R.id.btnVideoStatus).setOnClickListener(v -> VideoStatus.startActivity(this));
        findViewById(R.id.btnStatusSaver).setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listVideos = findViewById(R.id.listVideos);
        listVideos.setAdapter(adapter);
        listVideos.setOnItemClickListener((parent, view, position, id) -> {
            // The tap position is used directly as the index, which holds only while the adapter
            // and mediaArrayList are filled together by listVideos.
            File file = mediaArrayList.get(position);
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("getPath", file.getPath());
            intent.putExtra("getName", file.getName());
            // Gives the MediaStore uri when the file is indexed, otherwise a file uri.
            intent.putExtra("getUri", utility.getVideoContentUri(this, file).toString());
            startActivity(intent);
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listVideos();
        } else {
            // Until the answer arrives the list stays empty. Only a grant leads to a scan.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the read permission, the first one requested.
        // A denial leaves the list empty.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listVideos();
        }
    }

    private void listVideos() {
        // The static list is cleared first, so rescanning does not add duplicates.
        mediaArrayList.clear();
        collectVideos(Environment.getExternalStorageDirectory(), mediaArrayList);
        // Sorts by modification time, descending. The sort is stable, so files with equal times
        // keep their scan order.
        Collections.sort(mediaArrayList, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.clear();
        for (File file : mediaArrayList) {
            adapter.add(file.getName());
        }
    }

    /**
     * Adds the video files under the folder, hidden folders left out.
     */
    static void collectVideos(File folder, ArrayList<File> videos) {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read or is not a directory, so that
        // branch is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Folders whose names start with a dot are not entered. Files with such names are
                // still tested.
                if (!file.getName().startsWith(".")) {
                    collectVideos(file, videos);
                }
            } else if (Utility.isVideoFile(file.getPath())) {
                videos.add(file);
            }
        }
    }
}
