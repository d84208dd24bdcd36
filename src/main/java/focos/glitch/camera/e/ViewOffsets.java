package focos.glitch.camera.e;

import android.view.View;

// The app's font and save folder, and a view's position in its window.
public class ViewOffsets {

    public static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";
    public static final String SAVE_FOLDER = "QuoreEdit";

    public static int getOffsetX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public static int getOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
