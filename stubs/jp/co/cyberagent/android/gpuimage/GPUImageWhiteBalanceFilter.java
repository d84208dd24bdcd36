// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the white balance (temperature) filter; setTemperature(float) keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    float value;

    public void setTemperature(float value) {
        this.value = value;
    }
}
