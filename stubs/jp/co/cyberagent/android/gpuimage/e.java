// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the exposure filter; a(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class e extends GPUImageFilter {

    float value;

    public void a(float value) {
        this.value = value;
    }
}
