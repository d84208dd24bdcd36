/*
 * Shows each colour string as a swatch that is a fixed 40 dp square, so its size does not depend
 * on the list. A tap hands the colour string to the listener.
 */
package focos.glitch.camera.c;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import focos.glitch.camera.e.ViewUtils;

// Colour swatches of the text panel.
public class ColorPaletteAdapter extends ItemAdapter {

    public interface ColorPaletteClickListener {
        void onItemClick(View view, String color);
    }

    private final Context context;
    private ColorPaletteClickListener listener;

    public ColorPaletteAdapter(String[] colors, Context context) {
        super(colors);
        this.context = context;
    }

    public void setClickListener(ColorPaletteClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView(ViewGroup parent) {
        View view = new View(context);
        // The size is in dp and is scaled by the screen density. For example, at density 2 it
        // gives an 80 px side.
        int size = ViewUtils.dpToPx(context, 40);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return view;
    }

    @Override
    void bind(View view, String item) {
        // The item must parse as a colour; otherwise Color.parseColor throws while this cell is
        // bound.
        view.setBackgroundColor(Color.parseColor(item));
    }

    @Override
    void onClick(View view, String item) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }
}
