/*
 * Three load paths share one Glide setup: plain, with a placeholder and error image, and blurred.
 * CacheModule points Glide's disk cache at a fixed folder, and BlurTransformation averages pixels
 * of a reduced copy.
 */
package app.music.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.module.GlideModule;
import com.free.musicfm.music.player.R;

import java.io.File;

/**
 * Loads images into views with Glide. The model may be a URL string or a Uri. Glide's disk cache is
 * offline/cache_dir under external storage, the folder that the Me tab's clear cache empties.
 */
public final class ImageLoader {

    /** Registered in the manifest's meta-data, which is where Glide 3 reads its modules. */
    public static final class CacheModule implements GlideModule {
        @Override
        public void applyOptions(Context context, GlideBuilder builder) {
            // applyOptions runs once, when Glide is first built, so this folder and Glide's
            // default size limit apply for the whole process.
            String dir = new File(Environment.getExternalStorageDirectory(), "offline/cache_dir").getPath();
            builder.setDiskCache(new DiskLruCacheFactory(dir, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
        }

        @Override
        public void registerComponents(Context context, Glide glide) {
        }
    }

    public static void load(Context context, Object model, ImageView view) {
        Glide.with(context).load(model).into(view);
    }

    /** Shows the placeholder while loading and when the load fails. */
    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(R.mipmap.ic_place).error(R.mipmap.ic_place).into(view);
    }

    public static void loadBlurImage(Context context, String url, ImageView view) {
        // The view gets the small blurred bitmap and stretches it to its own size.
        Glide.with(context).load(url).bitmapTransform(new BlurTransformation(context)).into(view);
    }

    /** A box blur of a downscaled copy; scaling it back up in the view softens it further. */
    static final class BlurTransformation extends BitmapTransformation {
        private static final int SCALE = 8;
        private static final int RADIUS = 2;

        BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Each side is divided by 8 but never below 1: a 400x300 cover becomes 50x37, and a
            // 5-pixel-wide one becomes 1 wide.
            int w = Math.max(1, source.getWidth() / SCALE);
            int h = Math.max(1, source.getHeight() / SCALE);
            int[] in = new int[w * h];
            Bitmap.createScaledBitmap(source, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
            int[] out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    // A 5x5 window around each pixel. Indices past an edge are clamped to the
                    // border, so n is always 25 and edge pixels weigh their border neighbours
                    // more.
                    for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                            int c = in[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                            // The unsigned shift keeps alpha in 0 to 255, where a signed shift
                            // would turn alpha over 127 negative; sums stay within 25 * 255 =
                            // 6375.
                            a += c >>> 24;
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    // Integer division truncates each channel average, and the four channels are
                    // then packed back into one ARGB int.
                    out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            // The result is w x h regardless of outWidth and outHeight.
            return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        }

        @Override
        public String getId() {
            // Glide 3 uses this id in the cache key of transformed results, so it must change if
            // the blur output changes.
            return "ImageLoader.BlurTransformation";
        }
    }
}
