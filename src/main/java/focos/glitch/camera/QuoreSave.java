/*
 * Decodes the file named by the launching Intent's path at its full size and sets the result into
 * the layout's image view.
 */
package focos.glitch.camera;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

// Shows the saved photo, whose path is the Intent's data.
public class QuoreSave extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_save);
        ImageView savedView = findViewById(R.id.ivsaved);
        // Without data nothing is decoded. A path that does not decode gives a null bitmap, which
        // leaves the view empty.
        if (getIntent().getData() != null) {
            savedView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getData().getPath()));
        }
    }
}
