/*
 * Builds one fixed-size image cell per asset path and fills it with that asset, decoded through
 * BitmapLoader and sampled down toward 200 by 200 pixels. A tap hands the cell's asset path to the
 * listener given to setClickListener.
 */
package focos.glitch.camera.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import focos.glitch.camera.d.BitmapLoader;
import focos.glitch.camera.e.ViewUtils;

// The thumbnails of an asset category.
public class AssetAdapter extends ItemAdapter {

    public interface AssetClickListener {
        void onItemClick(View view, String assetPath);
    }

    private final Context context;
    private AssetClickListener listener;

    public AssetAdapter(String[] assetPaths, Context context) {
        super(assetPaths);
        this.context = context;
    }

    public void setClickListener(AssetClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView(ViewGroup parent) {
        ImageView view = new ImageView(context);
        // The 70 dp side is converted to pixels, so the cell keeps its physical size across screen
        // densities.
        int size = ViewUtils.dpToPx(context, 70);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /**
     * The asset is decoded on every bind, on the calling thread. A path that cannot be opened
     * gives null, which leaves the cell empty.
     */
    @Override
    void bind(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadAsset(context, new int[]{200, 200}, item));
    }

    @Override
    void onClick(View view, String item) {
        // Taps made before a listener is set are dropped.
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }
}
