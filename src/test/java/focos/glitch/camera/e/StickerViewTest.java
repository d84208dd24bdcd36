/*
 * StickerView's hit tests, touch handling and colour tint are checked on views built by one
 * helper, which lays out a 320 x 240 view with a white 100 x 50 picture. The drag helper feeds
 * down, move and up events straight to onTouchEvent, so one call is one whole gesture. Handles
 * answer only after setFocusable(true), and the text-box handle only for a view made with the text
 * flag. The second test chains a move, a quarter turn and a halving on one view, so each step's
 * expected numbers depend on the step before.
 */
package focos.glitch.camera.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    // A 100x50 picture centred in a 320x240 view: (110, 95) to (210, 145). Handles are 12 px here.
    private StickerView sticker(boolean textSticker) {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), textSticker);
        view.layout(0, 0, 320, 240);
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        view.setImage(picture, true);
        return view;
    }

    private void drag(StickerView view, float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void handlesAnswerOnlyWhenFocusedAndTextBoxOnlyWithTheFlag() {
        StickerView text = sticker(true);
        assertEquals(new Rect(110, 95, 210, 145), text.getContentRect());
        assertFalse(text.hitsRotateHandle(210, 95));
        assertFalse(text.hitsBorder(160, 95));
        // Unfocused, even a press on the picture's centre is not consumed.
        assertFalse(text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 120, 0)));

        text.setFocusable(true);
        assertTrue(text.hitsTextBox(110, 95));
        // (215, 90) is 5 px beyond the top-right corner (210, 95), still inside the 12-px handle.
        assertTrue(text.hitsRotateHandle(215, 90));
        assertTrue(text.hitsScaleHandle(210, 145));
        assertTrue(text.hitsBorder(160, 95));
        assertFalse(text.hitsBorder(160, 120));
        // The bottom-left corner is no handle; the scale handle sits at the bottom-right corner.
        assertFalse(text.hitsScaleHandle(110, 145));
        assertFalse(text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0)));

        StickerView large = sticker(false);
        large.setFocusable(true);
        assertFalse(large.hitsTextBox(110, 95));
        assertTrue(large.hitsRotateHandle(210, 95));
    }

    @Test
    public void hitTestsFollowMoveRotationAndScale() {
        StickerView view = sticker(true);
        view.setFocusable(true);
        drag(view, 160, 120, 180, 130);
        // The drag moves by (20, 10), shifting the rectangle from (110, 95) to (130, 105).
        assertEquals(new Rect(130, 105, 230, 155), view.getContentRect());
        assertTrue(view.hitsRotateHandle(230, 105));
        assertFalse(view.hitsRotateHandle(210, 95));

        // A quarter turn about the centre (180, 130) takes the rotate handle to (205, 180).
        drag(view, 230, 105, 205, 180);
        Rect turned = view.getContentRect();
        assertEquals(50, turned.width(), 1);
        assertEquals(100, turned.height(), 1);
        assertTrue(view.hitsRotateHandle(205, 180));
        // The bottom-right corner is (50, 25) from the centre; a quarter turn makes that (-25,
        // 50), which is (155, 180).
        assertTrue(view.hitsScaleHandle(155, 180));
        // The top-left corner, at (-50, -25) from the centre, turns to (25, -50), which is (205,
        // 80).
        assertTrue(view.hitsTextBox(205, 80));

        // The scale handle dragged halfway to the centre halves the picture.
        drag(view, 155, 180, 167, 155);
        Rect scaled = view.getContentRect();
        assertEquals(25, scaled.width(), 1);
        assertEquals(50, scaled.height(), 1);
        assertTrue(view.hitsScaleHandle(167, 155));
        assertFalse(view.hitsScaleHandle(155, 180));

        // An edited picture keeps the place, angle and scale.
        view.setImage(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888), false);
        Rect swapped = view.getContentRect();
        assertEquals(180, swapped.centerX(), 1);
        assertEquals(130, swapped.centerY(), 1);
        // The 60 x 30 picture at half scale is 30 x 15, and the quarter turn swaps that to 15 wide
        // and 30 high.
        assertEquals(15, swapped.width(), 1);
        assertEquals(30, swapped.height(), 1);
    }

    @Test
    public void applyColorTintsAndKeepsTransparency() {
        StickerView view = sticker(false);
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Only the right half is drawn, in opaque black, leaving the left half transparent.
        new Canvas(picture).drawRect(50, 0, 100, 50, new android.graphics.Paint());
        view.setImage(picture, true);
        view.applyColor(Color.RED);
        Bitmap drawn = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Placed at (110, 95), view x 130 falls at picture x 20 in the transparent half, and x 190
        // falls at picture x 80 in the opaque half.
        assertEquals(0, Color.alpha(drawn.getPixel(130, 120)));
        assertEquals(Color.RED, drawn.getPixel(190, 120));
    }
}
