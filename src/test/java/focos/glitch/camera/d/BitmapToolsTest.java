/*
 * Three Android bitmap helpers are tested under Robolectric's native graphics: a bounded JPEG
 * load, a masked cut-out and a blur. Each test builds its own input, either in memory or as a file
 * in the rule's temporary folder, calls one helper once, and checks sizes or single pixels of the
 * result.
 */
package focos.glitch.camera.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import image.filter.blur.BitmapBlur;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadFileSamplesDownToTheBound() throws Exception {
        File file = folder.newFile("large.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The blank 4000 x 3000 JPEG only has to carry its dimensions, so its pixel content
            // does not matter.
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Bitmap loaded = BitmapLoader.loadFile(RuntimeEnvironment.getApplication(), new int[]{1000, 1000}, file.getPath());
        // The expected 2000 x 1500 is the source halved once, keeping 4:3, rather than brought all
        // the way inside the 1000 x 1000 bound.
        assertEquals(2000, loaded.getWidth());
        assertEquals(1500, loaded.getHeight());
    }

    @Test
    public void applyMaskTakesTheMaskAlphaAndClipsAtTheEdge() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // A default Paint is opaque black, so the mask is opaque inside the radius-20 circle and
        // transparent outside it.
        new Canvas(mask).drawCircle(20, 20, 20, paint);
        Bitmap part = BitmapScaler.applyMask(source, mask, 80, 80);
        assertEquals(40, part.getWidth());
        // (10, 10) is about 14 px from the circle centre (20, 20), so it is inside the circle and
        // keeps the source red.
        assertEquals(Color.RED, part.getPixel(10, 10));
        // (1, 1) is about 27 px from the centre, outside the circle, so the mask's zero alpha
        // wins.
        assertEquals(0, Color.alpha(part.getPixel(1, 1)));
        // (25, 25) lies inside the circle, but it maps to source x 105 past the 100-px edge, so it
        // is clipped to transparent.
        assertEquals(0, Color.alpha(part.getPixel(25, 25)));
    }

    @Test
    public void blurSoftensAnEdgeAndLeavesTheSource() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(source).drawRect(20, 0, 40, 40, white);
        Bitmap blurred = BitmapBlur.blur(source, 4);
        assertNotSame(source, blurred);
        assertTrue(blurred.isMutable());
        // Column 19 is the last black one before the white half starts at 20, so a radius-4 blur
        // must pull it into the midrange.
        int edge = Color.red(blurred.getPixel(19, 20));
        assertTrue(String.valueOf(edge), edge > 60 && edge < 200);
        // Column 5 is 15 px from the edge, beyond the radius, so it stays pure black.
        assertEquals(Color.BLACK, blurred.getPixel(5, 20));
        assertEquals(Color.BLACK, source.getPixel(19, 20));
    }
}
