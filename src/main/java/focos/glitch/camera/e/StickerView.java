/*
 * Keeps one bitmap and a Matrix that maps its pixels into this view. Drawing, hit tests and
 * getContentRect all go through that matrix, so moving, turning and scaling only change the
 * matrix. setImage either resets and centres the picture, waiting for a width if needed, or swaps
 * the picture while keeping the transform. onTouchEvent chooses a mode on ACTION_DOWN, and each
 * ACTION_MOVE applies the change since the previous event. The text, colour, font, align, circle
 * and editing values are only stored here.
 */
package focos.glitch.camera.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

// One overlay (sticker or text) over the photo layer: a picture under a move / rotate / scale transform.
// Focus is the selection flag: a focused sticker draws its border and handles and takes touches.
// Handles sit on the picture's corners: text box top left, rotate top right, scale bottom right.
public class StickerView extends View {

    /**
     * NONE is the mode between gestures. MOVE, ROTATE and SCALE are chosen by where the down event
     * lands.
     */
    private static final int NONE = 0, MOVE = 1, ROTATE = 2, SCALE = 3;

    /**
     * Set once at construction. Only text stickers report hits on the text-box handle and draw it.
     */
    private final boolean textSticker;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A radius in pixels. It is both the drawn size of the handles and the reach of handle and
     * border hits.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Set when a picture must be centred but the view has no width yet. onSizeChanged then
     * finishes the centring.
     */
    private boolean centrePending;
    /**
     * lastX and lastY hold the previous event's position in view coordinates. Each move applies
     * only the difference from that position.
     */
    private int touchMode = NONE;
    private float lastX, lastY;

    /**
     * Starts empty. None of these values affect drawing here; align and circle are Integer, so
     * null means they are not set.
     */
    private String text = "";
    private String color;
    private String font;
    private Integer align;
    private Integer circle;
    private boolean editing;

    public StickerView(Context context, boolean textSticker) {
        super(context);
        this.textSticker = textSticker;
        handleRadius = ViewUtils.dpToPx(context, 12);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
    }

    public boolean isTextSticker() {
        return textSticker;
    }

    // center true places a new picture in the middle; false swaps it, keeping centre, angle and scale.
    public void setImage(Bitmap image, boolean center) {
        // With no earlier picture there is no transform to keep, so a swap falls back to centring.
        if (center || bitmap == null) {
            matrix.reset();
            centrePending = true;
            bitmap = image;
            centre();
        } else {
            // preTranslate works in picture coordinates: shifting by half the size difference
            // keeps the centre in place under any rotation and scale. Example: replacing 400x200
            // with 300x100 shifts by (50, 50).
            matrix.preTranslate((bitmap.getWidth() - image.getWidth()) / 2f, (bitmap.getHeight() - image.getHeight()) / 2f);
            bitmap = image;
        }
        invalidate();
    }

    private void centre() {
        if (centrePending && getWidth() > 0) {
            // setTranslate replaces the whole matrix. Example: a 400x200 picture in a 320x240 view
            // is placed at (-40, 20).
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            centrePending = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centring that was waiting for a size completes on the first layout.
        if (bitmap != null) {
            centre();
        }
    }

    /**
     * Focus is the selection flag, so a change redraws the view to show or hide the border and
     * handles.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    // The picture's corners in this view: top left, top right, bottom right, bottom left.
    private float[] corners() {
        // The four x,y pairs of the picture's corners, mapped through the matrix. Corner i sits at
        // indices i*2 and i*2+1.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * corner is 0, 1 or 2. The distance is measured in view pixels, and only a focused sticker
     * reports a hit.
     */
    private boolean near(int corner, float x, float y) {
        float[] points = corners();
        return bitmap != null && isFocusable()
                && Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= handleRadius;
    }

    public boolean hitsTextBox(int x, int y) {
        return textSticker && bitmap != null && near(0, x, y);
    }

    public boolean hitsRotateHandle(int x, int y) {
        return bitmap != null && near(1, x, y);
    }

    public boolean hitsScaleHandle(int x, int y) {
        return bitmap != null && near(2, x, y);
    }

    // Within a handle's radius of one of the picture's edges.
    public boolean hitsBorder(int x, int y) {
        // An unfocused sticker, or one without a picture, never reports a border hit.
        if (bitmap == null || !isFocusable()) {
            return false;
        }
        float[] p = corners();
        for (int i = 0; i < 4; i++) {
            // Edge i runs from corner i to the next corner. The % 8 wraps the last edge back to
            // the top-left corner.
            float ax = p[i * 2], ay = p[i * 2 + 1], bx = p[(i * 2 + 2) % 8], by = p[(i * 2 + 3) % 8];
            float length = (float) Math.hypot(bx - ax, by - ay);
            // t is where the touch projects onto the edge, as a fraction of the edge's length. It
            // is clamped so touches past an end are measured to that endpoint. Example: edge
            // (0,0)-(100,0) with touch (50,10) gives t 0.5 and distance 10.
            float t = ((x - ax) * (bx - ax) + (y - ay) * (by - ay)) / (length * length);
            t = Math.max(0, Math.min(1, t));
            if (Math.hypot(x - (ax + t * (bx - ax)), y - (ay + t * (by - ay))) <= handleRadius) {
                return true;
            }
        }
        return false;
    }

    public Rect getContentRect() {
        // Without a picture the rectangle is empty.
        if (bitmap == null) {
            return new Rect();
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect returns the axis-aligned box around the transformed picture. A quarter turn
        // therefore swaps its width and height.
        matrix.mapRect(bounds);
        Rect rect = new Rect();
        bounds.round(rect);
        return rect;
    }

    /**
     * Maps the touch back through the inverse matrix into picture pixels, so the test follows
     * rotation exactly instead of using the bounding box.
     */
    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * The picture's centre in view coordinates, which rotation and scaling pivot around.
     */
    private float[] centrePoint() {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so other views can take it.
        if (bitmap == null || !isFocusable()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are checked before the picture, so a touch on a corner handle turns or
                // scales instead of moving. A down that hits nothing is not taken.
                if (hitsRotateHandle((int) x, (int) y)) {
                    touchMode = ROTATE;
                } else if (hitsScaleHandle((int) x, (int) y)) {
                    touchMode = SCALE;
                } else if (onPicture(x, y)) {
                    touchMode = MOVE;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The centre is read again on every move, so the pivot follows the picture as it
                // moves.
                float[] c = centrePoint();
                if (touchMode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == ROTATE) {
                    // The turn is the change in the touch's angle around the centre. Example: with
                    // the centre at (170, 130), moving from (250, 90) to (210, 210) is about 90
                    // degrees.
                    double turn = Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
                    matrix.postRotate((float) Math.toDegrees(turn), c[0], c[1]);
                } else if (touchMode == SCALE) {
                    // The scale factor is the ratio of the touch's distances from the centre.
                    // Going from 80 px to 40 px away halves the picture.
                    float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                    float after = (float) Math.hypot(x - c[0], y - c[1]);
                    // A zero distance would divide by zero or collapse the matrix, so that step is
                    // skipped.
                    if (before > 0 && after > 0) {
                        matrix.postScale(after / before, after / before, c[0], c[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
            default:
                break;
        }
        // Stored on every event, including ACTION_DOWN, so the first move measures from the down
        // point.
        lastX = x;
        lastY = y;
        // ACTION_UP is reported as handled even though touchMode has just been reset.
        return touchMode != NONE || event.getActionMasked() == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The picture is drawn first, so the border and handles appear on top of it.
        paint.setColorFilter(null);
        canvas.drawBitmap(bitmap, matrix, paint);
        if (isFocusable()) {
            float[] p = corners();
            paint.setColor(Color.WHITE);
            // Four lines join consecutive corners, wrapping with % 8 as in hitsBorder.
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(p[i * 2], p[i * 2 + 1], p[(i * 2 + 2) % 8], p[(i * 2 + 3) % 8], paint);
            }
            // The paint's default fill style makes each handle a solid disc of handleRadius, which
            // is the same reach as its hit test.
            if (textSticker) {
                paint.setColor(Color.rgb(255, 152, 0));
                canvas.drawCircle(p[0], p[1], handleRadius, paint);
            }
            paint.setColor(Color.rgb(33, 150, 243));
            canvas.drawCircle(p[2], p[3], handleRadius, paint);
            paint.setColor(Color.rgb(76, 175, 80));
            canvas.drawCircle(p[4], p[5], handleRadius, paint);
        }
    }

    // Tints the picture in that colour, keeping its alpha.
    public void applyColor(int tint) {
        // Needs a picture, since it reads the picture's size. The picture field is replaced, so
        // the untinted pixels are not kept.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint tintPaint = new Paint();
        // SRC_IN draws the tint only where the picture has alpha, so transparent areas stay clear.
        tintPaint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, tintPaint);
        bitmap = tinted;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Integer getAlign() {
        return align;
    }

    public void setAlign(Integer align) {
        this.align = align;
    }

    public Integer getCircle() {
        return circle;
    }

    public void setCircle(Integer circle) {
        this.circle = circle;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }
}
