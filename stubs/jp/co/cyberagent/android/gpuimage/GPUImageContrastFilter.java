// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the contrast filter; setContrast(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    float value;

    public void setContrast(float value) {
        this.value = value;
    }
}
