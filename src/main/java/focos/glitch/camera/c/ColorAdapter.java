/*
 * Shows each item, a colour string, as a plain square view whose side is the height given to the
 * constructor, in pixels. A tap passes the tapped string to the listener.
 */
package focos.glitch.camera.c;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

// Colour swatches, square at the list's height.
public class ColorAdapter extends ItemAdapter {

    public interface ColorClickListener {
        void onItemClick(View view, String color);
    }

    private final Context context;
    private final int height;
    private ColorClickListener listener;

    public ColorAdapter(String[] colors, Context context, int height) {
        super(colors);
        this.context = context;
        this.height = height;
    }

    public void setClickListener(ColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView(ViewGroup parent) {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(height, height));
        return view;
    }

    @Override
    void bind(View view, String item) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, for
        // example one without the leading #. Every item must therefore be a valid colour string,
        // or binding that cell fails.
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
