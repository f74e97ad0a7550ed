/*
 * Writes a small PNG to the cache directory and loads it through the app's image loader in three
 * ways. The first is a synchronous load, the second an asynchronous load at a requested size, and
 * the third an asynchronous load of a file that does not exist. The listener stores either the
 * bitmap or the throwable in one shared reference, so each wait ends only after a callback has
 * run.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.privatia.freight.jsbridge.GlideImageLoader;
import com.qiyukf.unicorn.api.ImageLoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceImageLoaderTest {

    @Test
    public void localImageLoadsAsBitmapSyncAndThroughTheListener() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.png");
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFFAA3300);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(file).toString();
        GlideImageLoader loader = new GlideImageLoader(RuntimeEnvironment.getApplication());

        AtomicReference<Bitmap> sync = new AtomicReference<>();
        // The synchronous load runs on its own thread, joined for up to 15 seconds; with a
        // requested size of 0 by 0, the source's own width of 30 comes back.
        Thread worker = new Thread(() -> sync.set(loader.loadImageSync(uri, 0, 0)));
        worker.start();
        worker.join(15000);
        assertEquals(30, sync.get().getWidth());

        AtomicReference<Object> async = new AtomicReference<>();
        ImageLoaderListener listener = new ImageLoaderListener() {
            public void onLoadComplete(Bitmap bitmap) { async.set(bitmap); }
            public void onLoadFailed(Throwable throwable) { async.set(throwable); }
        };
        loader.loadImage(uri, 15, 10, listener);
        Wait.until(() -> async.get() != null);
        // A request of 15 by 10 yields a bitmap of exactly that size from the 30 by 20 source.
        assertEquals(15, ((Bitmap) async.get()).getWidth());
        assertEquals(10, ((Bitmap) async.get()).getHeight());

        // Reset so that the wait below sees the failure callback rather than the earlier bitmap.
        async.set(null);
        loader.loadImage(Uri.fromFile(new File(file.getParent(), "missing.png")).toString(), 15, 10, listener);
        Wait.until(() -> async.get() != null);
        assertTrue(async.get() instanceof Throwable);
    }
}
