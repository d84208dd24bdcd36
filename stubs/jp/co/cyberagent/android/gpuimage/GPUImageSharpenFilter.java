// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the sharpness filter; setSharpness(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    float value;

    public void setSharpness(float value) {
        this.value = value;
    }
}
