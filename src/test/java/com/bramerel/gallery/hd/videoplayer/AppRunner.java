/*
 * Runs the app once under Robolectric as a single JUnit test, for looking at it rather than
 * checking it. It points storage and the network at local resources, opens the launcher activity
 * and lets queued main-thread work run. It then reports the screen both as text lines and as a PNG
 * image.
 */
package com.bramerel.gallery.hd.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.gallery.hd.videoplayer.UiActivity.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import server.VideoApiServer;

/**
 * Starts the app here: the video API stand-in on a local port, the launcher under Robolectric with
 * storage permission granted (and the folder that -Dapp.storage names as the device's external
 * storage), then prints the texts on the screen and writes it to target/screen.png. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws IOException {
        String storage = System.getProperty("app.storage");
        // Without the property, the runner keeps Robolectric's default external storage directory.
        if (storage != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        // startServer also sets the JVM http proxy properties to the server's port, so the app's
        // requests reach it.
        VideoApiServer server = AppTestSupport.startServer();
        System.out.println("video API stand-in on 127.0.0.1:" + server.getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(VideoData.class).setup().get();
        // Only work already queued on the main looper runs here; nothing waits for requests that
        // are still in flight.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = launcher.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's current size, and NATIVE graphics mode lets draw
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory has to exist already, because FileOutputStream does not create
        // missing parent directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each TextView that isShown. A hidden ViewGroup is
     * still descended into, but its children fail isShown, so nothing under it prints.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
