// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which is not rebuilt here:
// the base of every filter. Filters only keep their values; nothing renders GL.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
