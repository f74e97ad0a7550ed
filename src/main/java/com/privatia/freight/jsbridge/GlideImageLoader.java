/*
 * Adapts Glide to the customer-service SDK's UnicornImageLoader interface so the SDK can fetch
 * images as bitmaps. It offers two paths. loadImageSync blocks the calling thread and returns the
 * bitmap, or null on error. loadImage starts an asynchronous load into a CustomTarget and reports
 * the bitmap or failure to the SDK's listener.
 */
package com.privatia.freight.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.util.concurrent.ExecutionException;

/**
 * 七鱼图片加载类
 */
public class GlideImageLoader implements UnicornImageLoader {

    /**
     * Holds the application context, so the loader keeps no reference to a shorter-lived context
     * passed to it.
     */
    private Context context;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        Bitmap bitmap = null;
        try {
            // get() blocks until Glide finishes. Any execution or interrupt error is printed and
            // leads to a null return.
            bitmap = Glide.with(context).asBitmap().load(uri).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override

    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // 宽高不大于0时按原始尺寸加载
        int w = width > 0 ? width : Target.SIZE_ORIGINAL;
        // For example, a request of (0, 300) becomes a target of SIZE_ORIGINAL by 300 pixels.
        int h = height > 0 ? height : Target.SIZE_ORIGINAL;
        // The listener hears from the Bitmap override and from onLoadFailed. Nothing is delivered
        // when listener is null.
        Glide.with(context).asBitmap().load(uri).into(new CustomTarget<Bitmap>(w, h) {
            @Override
            public void onLoadCleared(Drawable drawable) {

            }

            @Override
            public void onLoadStarted(Drawable drawable) {

            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                if (listener != null) {
                    listener.onLoadFailed(new Exception("image load failed: " + uri));
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onLoadComplete(resource);
                }
            }
        });
    }
}
