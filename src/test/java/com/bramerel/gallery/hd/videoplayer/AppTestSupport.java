package com.bramerel.gallery.hd.videoplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.VideoApiServer;

/**
 * What the tests share: the video API stand-in with its sample data, reached through the JVM's
 * http proxy setting as the app reaches it, and waiting for answers that arrive on other threads.
 */
public final class AppTestSupport {

    /**
     * One external storage folder for every test, emptied first: the FileProvider keeps the
     * storage root it first saw, as it would on a device.
     */
    public static void freshExternalStorage() throws IOException {
        File dir = new File("target/external-storage").getAbsoluteFile();
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
    }

    public static VideoApiServer startServer() throws IOException {
        VideoApiServer server = new VideoApiServer(0, Paths.get("stubs/server/sample"));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Runs the main looper until the condition holds, as the device would while answers arrive.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Lays the list out on a tall screen, so that its rows are bound.
     */
    public static RecyclerView laidOut(RecyclerView recyclerView) {
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 20000);
        return recyclerView;
    }
}
