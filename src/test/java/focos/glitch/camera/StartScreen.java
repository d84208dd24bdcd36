package focos.glitch.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a start: opens QuoreEdit on the photo given as -Dphoto=... and writes a PNG of
 * the screen. Run with: mvn -q test -Dtest=StartScreen -Dphoto=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /** Starts QuoreEdit as the host does: the photo file's Uri as the Intent data. */
    static QuoreEdit open(File photo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        intent.setClassName("focos.glitch.camera", QuoreEdit.class.getName());
        return Robolectric.buildActivity(QuoreEdit.class, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        QuoreEdit activity = open(new File(System.getProperty("photo", "photo.jpg")).getAbsoluteFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/quore-edit-screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out);
    }
}
