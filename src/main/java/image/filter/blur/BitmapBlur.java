/*
 * Blurs in two passes of boxPass: first each row into a scratch array, then each column of that
 * array back into the pixel array. Together they give the square mean, at a cost that does not
 * grow with the radius. Alpha, red, green and blue are averaged separately. The result is a new
 * ARGB_8888 bitmap, and the source is not changed.
 */
package image.filter.blur;

import android.graphics.Bitmap;

// A box blur: each pixel becomes the mean of the (2 * radius + 1) square around it, edges clamped.
public class BitmapBlur {

    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        boxPass(pixels, pass, w, h, radius, 1, w);
        // Columns are h pixels long, with consecutive pixels w apart, and neighbouring columns 1
        // apart.
        boxPass(pass, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages along lines of length n (step between pixels), lines count apart by lineStep.
    private static void boxPass(int[] in, int[] out, int n, int lines, int radius, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                // Fills the window for the first pixel, repeating the line's end pixels past its
                // ends. Example: with radius 2 at i = 0, it sums p0 three times, plus p1 and p2.
                int p = in[base + Math.min(Math.max(k, 0), n - 1) * step];
                // Alpha is read with >>> so the top byte comes out unsigned; the other channels
                // are masked.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < n; i++) {
                // Integer division truncates each mean. The window then slides one place while
                // keeping size entries.
                out[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int add = in[base + Math.min(i + radius + 1, n - 1) * step];
                // The pixel radius ahead of the next window is added, and the one radius behind is
                // dropped. Both are clamped to the line.
                int drop = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
