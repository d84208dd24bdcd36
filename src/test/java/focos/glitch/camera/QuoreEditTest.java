package focos.glitch.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoreEditTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuoreEdit start(File photo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        intent.setClassName("focos.glitch.camera", QuoreEdit.class.getName());
        QuoreEdit activity = Robolectric.buildActivity(QuoreEdit.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void opensPhotoScaledToScreenWidth() throws Exception {
        QuoreEdit activity = start(photo(800, 600));
        GPUImageView gpuView = activity.findViewById(R.id.gpuview);
        Bitmap shown = ((BitmapDrawable) gpuView.getDrawable()).getBitmap();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, shown.getWidth());
        assertEquals(screenWidth * 600 / 800, shown.getHeight());
        assertEquals("Edit photo", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rvselect);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void fileThatDoesNotDecodeGivesToast() throws Exception {
        File file = folder.newFile("broken.jpg");
        start(file);
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
    }
}
