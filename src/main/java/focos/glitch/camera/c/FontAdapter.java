/*
 * Shows the same "Abc" sample in each font. Each item is the asset path of a font file, loaded
 * with Typeface.createFromAsset. A tap hands the path to the listener.
 */
package focos.glitch.camera.c;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import focos.glitch.camera.e.ViewUtils;

// A sample of each font.
public class FontAdapter extends ItemAdapter {

    public interface FontClickListener {
        void onItemClick(View view, String fontName);
    }

    private final Context context;
    private FontClickListener listener;

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths);
        this.context = context;
    }

    public void setClickListener(FontClickListener listener) {
        this.listener = listener;
    }

    @Override
    View createView(ViewGroup parent) {
        TextView view = new TextView(context);
        // Each cell is 70 dp wide and fills the list's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewUtils.dpToPx(context, 70), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setText("Abc");
        return view;
    }

    /**
     * A new Typeface is created from the asset on every bind. createFromAsset throws at runtime if
     * the path does not name a readable font.
     */
    @Override
    void bind(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }

    @Override
    void onClick(View view, String item) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }
}
