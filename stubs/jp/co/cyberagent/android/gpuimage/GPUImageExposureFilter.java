// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the exposure filter; setExposure(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    float value;

    public void setExposure(float value) {
        this.value = value;
    }
}
