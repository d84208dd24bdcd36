// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the highlight and shadow filter; a(float) keeps the highlights, b(float) the shadows.
package jp.co.cyberagent.android.gpuimage;

public class f extends GPUImageFilter {

    float highlights;
    float shadows;

    public void a(float highlights) {
        this.highlights = highlights;
    }

    public void b(float shadows) {
        this.shadows = shadows;
    }
}
