/*
 * Converts dp to pixels by the display density and rounds the result; for example, 12 dp at
 * density 1.5 gives 18 px. Also reads the screen width in pixels.
 */
package focos.glitch.camera.e;

import android.content.Context;

// Screen measures.
public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
