// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the base of filters that take a second image; a(Bitmap) keeps it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class j extends GPUImageFilter {

    private Bitmap bitmap;

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
