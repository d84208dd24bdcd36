// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the sharpness filter; a(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class i extends GPUImageFilter {

    float value;

    public void a(float value) {
        this.value = value;
    }
}
