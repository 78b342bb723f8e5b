/*
 * Wraps Glide behind one shared instance: plain display, display through a rounded-corner
 * transform, delivery of a bitmap to a callback, and cache clearing. Glide.with ties each load to
 * the given context's lifecycle.
 */
package com.norvonix.partner.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvonix.partner.framework.executor.TaskExecutor;
import com.norvonix.partner.framework.image.callback.BitmapCallback;

/**
 * Loads pictures into views with Glide (memory and disk cache).
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void display(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    /** The picture at url with corners of radius px, inset by margin px (180 rounds an avatar). */
    public void displayUrl(ImageView view, String url, int radius, int margin) {
        Glide.with(view.getContext()).load(url)
                .bitmapTransform(new RoundedCorners(view.getContext(), radius, margin)).into(view);
    }

    /** A drawable resource, rounded as displayUrl rounds. */
    public void displayResource(ImageView view, int resId, int radius, int margin) {
        Glide.with(view.getContext()).load(resId)
                .bitmapTransform(new RoundedCorners(view.getContext(), radius, margin)).into(view);
    }

    /** Hands the loaded bitmap to the callback instead of a view. */
    public void loadBitmap(Context context, String url, BitmapCallback<Bitmap> callback) {
        // The callback is a Glide target; it gets the bitmap in onResourceReady, on the main
        // thread.
        Glide.with(context).load(url).asBitmap().into(callback);
    }

    /** Empties the memory cache now and the disk cache in the background. */
    public void clearCache(final Context context) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split.
        Glide.get(context).clearMemory();
        TaskExecutor.getInstance().execute(() -> Glide.get(context).clearDiskCache());
    }

    /**
     * Rounds the source bitmap itself, before it is fitted to the view, so radius and margin are
     * in the source's pixels. On a 1000-pixel picture shown at 250, a radius of 40 looks like 10.
     */
    private static class RoundedCorners extends BitmapTransformation {

        private final int radius;
        private final int margin;

        RoundedCorners(Context context, int radius, int margin) {
            super(context);
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int width = source.getWidth();
            int height = source.getHeight();
            // A recycled bitmap of the same size is used when the pool has one.
            Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The shader maps the source one to one, and only the rounded rectangle inside the
            // margin is painted. A margin of 10 on a 200×200 picture leaves a 10-pixel unpainted
            // ring around a 180×180 shape.
            new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin),
                    radius, radius, paint);
            return bitmap;
        }

        @Override
        public String getId() {
            // Part of Glide's cache key: each radius and margin pair is cached separately. The id
            // must change if the drawing changes.
            return "RoundedCorners(" + radius + "," + margin + ")";
        }
    }
}
