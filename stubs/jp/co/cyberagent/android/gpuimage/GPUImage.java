// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// holds the image that GPUImageView shows; getBitmapWithFilterApplied() hands it back as it is, since no filter is rendered.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    Bitmap bitmap;

    public Bitmap getBitmapWithFilterApplied() {
        return bitmap;
    }
}
