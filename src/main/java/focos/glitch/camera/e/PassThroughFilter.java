package focos.glitch.camera.e;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

// The filter that shows the photo unchanged.
public class PassThroughFilter extends GPUImageFilter {
}
