/*
 * Fills square image cells, each as tall as the height passed in, with the picture at each asset
 * path. The picture is sampled down to that same side and cropped to fill the square. A tap hands
 * the path to the listener.
 */
package focos.glitch.camera.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import focos.glitch.camera.d.BitmapLoader;

// The effect thumbnails, square at the list's height.
public class EffectAdapter extends ItemAdapter {

    public interface EffectClickListener {
        void onItemClick(View view, String resName);
    }

    private final Context context;
    private final int height;
    private EffectClickListener listener;

    public EffectAdapter(String[] assetPaths, Context context, int height) {
        super(assetPaths);
        this.context = context;
        this.height = height;
    }

    public void setClickListener(EffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView(ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(height, height));
        // CENTER_CROP fills the square and trims the longer side of a thumbnail that is not
        // square.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    /**
     * Passing the cell side as maxSize lets the loader halve the picture only while both of its
     * sides stay at least that large.
     */
    @Override
    void bind(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadAsset(context, new int[]{height, height}, item));
    }

    @Override
    void onClick(View view, String item) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }
}
