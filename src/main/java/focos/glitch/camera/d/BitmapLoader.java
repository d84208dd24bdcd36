/*
 * Each loader decodes twice. The first pass uses inJustDecodeBounds to read only the source size.
 * sampleSize then picks a power-of-two inSampleSize from that size and maxSize, and the second
 * pass decodes the real pixels. loadFile returns null when the bounds pass finds no image, and
 * loadAsset returns null on an IOException.
 */
package focos.glitch.camera.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

// Decodes files, assets and resources sampled down to fit maxSize {width, height}, keeping the aspect.
public class BitmapLoader {

    public static Bitmap loadFile(Context context, int[] maxSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves outWidth or outHeight at zero or below, so the
        // method stops before the full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadAsset(Context context, int[] maxSize, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // The asset is opened a second time below because the bounds pass has consumed this
            // stream.
            InputStream bounds = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            InputStream in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadResource(Context context, int[] maxSize, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    // The largest power of two that keeps the decoded size at or above maxSize's bound.
    private static int sampleSize(BitmapFactory.Options options, int[] maxSize) {
        int sample = 1;
        // Example: an 800x600 source with maxSize {200, 200}. At sample 1, 400 and 300 both reach
        // 200, so sample becomes 2. At sample 2, 800/4 = 200 passes but 600/4 = 150 fails, so 2 is
        // returned and the decode is 400x300. A source smaller than maxSize on either side keeps
        // sample 1.
        while (options.outWidth / (sample * 2) >= maxSize[0] && options.outHeight / (sample * 2) >= maxSize[1]) {
            sample *= 2;
        }
        return sample;
    }
}
