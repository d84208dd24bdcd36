/*
 * Drives the photo editor under Robolectric. Each test opens a generated photo and works the
 * screen through helpers that click views, list items and menu items, send touches and back
 * presses, and idle the main looper after each action. It then checks views, stickers, GPUImage
 * filters and saved files. AsyncTasks run on the calling thread, so their work is done by the next
 * idle. Tests share nothing beyond a temporary folder, which JUnit creates anew for each test.
 */
package focos.glitch.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import focos.glitch.camera.e.PassThroughFilter;
import focos.glitch.camera.e.StickerView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * NATIVE graphics gives bitmaps real pixels, which the pixel, size and JPEG checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoreEditTest {

    /**
     * The permission that the save tests expect to be requested, granted or denied.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuoreEdit activity;

    /**
     * Runs before every test and so before any start, so each AsyncTask's background work runs
     * inline.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Replaces activity, so the helpers always act on the screen started most recently.
     */
    private QuoreEdit start(File photo) {
        activity = StartScreen.open(photo);
        idle();
        return activity;
    }

    // 800x600, red on the left half and blue on the right: 320x240 on the 320 px test screen.
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // clipRect limits the following drawColor to the right half.
        canvas.clipRect(400, 0, 800, 600);
        canvas.drawColor(Color.BLUE);
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private void idle() {
        // Runs the main-looper tasks that fall due within the next 20 ms, so work posted by an
        // action finishes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void clickItem(int listId, int position) {
        idle();
        RecyclerView list = view(listId);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. The
        // idle above gives the list time to lay out first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    private void back() {
        // Calls the activity's key handler directly, with no window involved.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Skips children of the photo layer that are not StickerView. Order follows the layer's child
     * order.
     */
    private List<StickerView> stickers() {
        ViewGroup layer = view(R.id.rlphoto);
        List<StickerView> found = new ArrayList<>();
        for (int index = 0; index < layer.getChildCount(); index++) {
            if (layer.getChildAt(index) instanceof StickerView) {
                found.add((StickerView) layer.getChildAt(index));
            }
        }
        return found;
    }

    // A touch at photo layer coordinates, sent as the window sends it.
    private void touch(int action, float x, float y) {
        // Adds the layer's window position, because dispatchTouchEvent on the activity expects
        // window coordinates.
        int[] at = new int[2];
        view(R.id.rlphoto).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0));
        idle();
    }

    /**
     * A down, one move and an up are enough for StickerView to choose a mode, apply one step and
     * end the gesture.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * A drag of zero length, so the move step changes nothing.
     */
    private void tap(float x, float y) {
        drag(x, y, x, y);
    }

    private String title() {
        return ((TextView) view(R.id.toolbar_title)).getText().toString();
    }

    private GPUImageFilter filter() {
        return ((GPUImageView) view(R.id.gpuview)).getFilter();
    }

    private List<Class<?>> filterTypes() {
        List<Class<?>> types = new ArrayList<>();
        // The filter must be a GPUImageFilterGroup here, or the cast throws.
        for (GPUImageFilter each : ((GPUImageFilterGroup) filter()).getFilters()) {
            types.add(each.getClass());
        }
        return types;
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private void slide(int buttonId, int value) {
        click(buttonId);
        SeekBar slider = view(R.id.sbslider);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself to act out the release.
        slider.setProgress(value);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
    }

    // The next screen started that is QuoreSave, past the permission dialog's.
    private Intent savedScreen() {
        Intent next;
        // Each call removes the intent it returns, so this search uses up the queue of started
        // screens.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(QuoreSave.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * The photo fills the screen width with its proportion kept: a width of 320 gives 320 * 600 /
     * 800 = 240.
     */
    @Test
    public void opensPhotoScaledToScreenWidth() throws Exception {
        start(photo());
        Bitmap shown = shown(R.id.gpuview);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, shown.getWidth());
        assertEquals(screenWidth * 600 / 800, shown.getHeight());
        assertEquals("Edit photo", title());
        assertEquals(2, ((RecyclerView) view(R.id.rvselect)).getAdapter().getItemCount());
    }

    @Test
    public void fileThatDoesNotDecodeGivesToast() throws Exception {
        // newFile creates an empty file, which cannot decode.
        start(folder.newFile("broken.jpg"));
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoriesListTheirAssetsUnderAHighlightedIcon() throws Exception {
        start(photo());
        // Each row holds a category's icon id, the highlighted drawable it should show once
        // chosen, and its title. The folders array lists, in the same order, the prefix of the tag
        // on the first item's sticker.
        int[][] categories = {
                {R.id.icother, R.drawable.iccolorsmokeh, R.string.other},
                {R.id.icabc, R.drawable.icgradientsmokeh, R.string.text},
                {R.id.icman, R.drawable.icabch, R.string.man},
                {R.id.icsticker, R.drawable.icstickyh, R.string.stickers},
                {R.id.icwoman, R.drawable.icnormalsmokeh, R.string.woman}};
        String[] folders = {"colorsmokes/", "gradientsmokes/", "texts/", "stickers/", "normalsmokes/"};
        for (int index = 0; index < categories.length; index++) {
            click(categories[index][0]);
            ImageView icon = view(categories[index][0]);
            // getCreatedFromResId reports which drawable the icon shows.
            assertEquals(categories[index][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(activity.getString(categories[index][2]), title());
            clickItem(R.id.rvselect, 0);
            // The last sticker is the one just added from item 0.
            String tag = stickers().get(stickers().size() - 1).getTag().toString();
            assertTrue(tag, tag.startsWith(folders[index] + "thumb_"));
        }
        // After later categories are chosen, the stickers icon has gone back to its plain
        // drawable.
        assertEquals(R.drawable.icsticky, shadowOf(((ImageView) view(R.id.icsticker)).getDrawable()).getCreatedFromResId());
        click(R.id.iceffect);
        assertEquals(R.drawable.iceffecth, shadowOf(((ImageView) view(R.id.iceffect)).getDrawable()).getCreatedFromResId());
        assertEquals("Effects", title());
        assertEquals(3, ((RecyclerView) view(R.id.rvselect)).getAdapter().getItemCount());
    }

    /**
     * 160 is half of 320; an 80 height keeps the picture's 2:1 shape. Centring gives left (320 -
     * 160) / 2 = 80 and top (240 - 80) / 2 = 80.
     */
    @Test
    public void assetStickerIsAddedAtHalfTheScreenWidth() throws Exception {
        start(photo());
        clickItem(R.id.rvselect, 1);
        assertEquals(1, stickers().size());
        StickerView sticker = stickers().get(0);
        assertEquals("normalsmokes/thumb_normalsmoke_02.png", sticker.getTag());
        // normalsmoke_02.png is 400x200; centred in the 320x240 photo layer.
        assertEquals(new Rect(80, 80, 240, 160), sticker.getContentRect());
        assertTrue(sticker.isTextSticker());
    }

    @Test
    public void stickerIsSelectedMovedRotatedAndScaled() throws Exception {
        start(photo());
        clickItem(R.id.rvselect, 1);
        StickerView sticker = stickers().get(0);
        // (160, 120) lies on the picture and selects it; (10, 10) lies outside and clears the
        // selection.
        tap(160, 120);
        assertTrue(sticker.isFocusable());
        tap(10, 10);
        assertFalse(sticker.isFocusable());

        tap(160, 120);
        // After the tap selects it, a 10 px drag moves the rectangle 10 px each way.
        drag(160, 120, 170, 130);
        assertEquals(new Rect(90, 90, 250, 170), sticker.getContentRect());
        // The rotate handle, top right at (250, 90), turned a quarter about the centre (170, 130).
        drag(250, 90, 210, 210);
        // A quarter turn swaps the box's sides, from 160x80 to 80x160. The delta of 1 allows for
        // rounding.
        Rect rotated = sticker.getContentRect();
        assertEquals(80, rotated.width(), 1);
        assertEquals(160, rotated.height(), 1);
        // The scale handle, the picture's bottom right, now at (130, 210), halfway to the centre.
        drag(130, 210, 150, 170);
        // Halving the distance from the centre, about 89 to 45 px, halves both sides and keeps the
        // centre x at 170.
        Rect scaled = sticker.getContentRect();
        assertEquals(40, scaled.width(), 1);
        assertEquals(80, scaled.height(), 1);
        assertEquals(170, scaled.centerX(), 1);

        // A second sticker: tapping it moves the selection.
        drag(170, 130, 170, 30);
        // The drag above moved the first sticker up by 100. Its 40x80 box around (170, 130) would
        // otherwise cover (160, 150).
        clickItem(R.id.rvselect, 1);
        StickerView second = stickers().get(1);
        // (160, 150) lies only on the second sticker, so the selection moves to it.
        tap(160, 150);
        assertTrue(second.isFocusable());
        assertFalse(sticker.isFocusable());
    }

    @Test
    public void textBoxHandleTintsTheSelectedSticker() throws Exception {
        start(photo());
        clickItem(R.id.rvselect, 1);
        StickerView sticker = stickers().get(0);
        tap(160, 120);
        // (80, 80) is the selected sticker's top-left corner, where the text-box handle sits.
        tap(80, 80);
        clickItem(R.id.rvselect, 1);
        assertTrue(sticker.isFocusable());
        Bitmap drawn = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // Draws the sticker alone and reads the pixel at the picture's centre, then a pixel off
        // the picture, which must stay clear.
        assertEquals(Color.parseColor("#d4d4d4"), drawn.getPixel(160, 120));
        assertEquals(0, Color.alpha(drawn.getPixel(20, 20)));
    }

    /**
     * Item 1 puts a lookup filter first in the group; item 0 swaps the whole filter for the
     * pass-through one.
     */
    @Test
    public void effectSetsLookupFilterAndFirstThumbnailNone() throws Exception {
        start(photo());
        click(R.id.iceffect);
        clickItem(R.id.rvselect, 1);
        GPUImageFilter lookup = ((GPUImageFilterGroup) filter()).getFilters().get(0);
        assertTrue(lookup instanceof GPUImageLookupFilter);
        assertEquals(512, ((GPUImageLookupFilter) lookup).getBitmap().getWidth());
        clickItem(R.id.rvselect, 0);
        assertTrue(filter() instanceof PassThroughFilter);
    }

    /**
     * Opens the text panel and fills its field.
     */
    private void typeText(String text) {
        click(R.id.ictext);
        ((EditText) view(R.id.edtext)).setText(text);
        idle();
    }

    @Test
    public void textIsAddedWithItsStyleAndEmptyTextAddsNothing() throws Exception {
        start(photo());
        typeText("");
        // Confirming empty text adds no sticker but still closes the panel.
        menu(R.id.menu_crop);
        assertEquals(0, stickers().size());
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());

        typeText("Hello");
        assertEquals("Add text", title());
        // Font item 0, colour item 2, and one press each of align and circle give the stored
        // values asserted below.
        click(R.id.ivchangefont);
        clickItem(R.id.rvtext, 0);
        click(R.id.ivchangecolor);
        clickItem(R.id.rvtext, 2);
        click(R.id.ivalign);
        click(R.id.ivcircle);
        menu(R.id.menu_crop);
        assertEquals(1, stickers().size());
        StickerView text = stickers().get(0);
        assertEquals("Hello", text.getText());
        assertEquals("fonts/DejaVuSerif.ttf", text.getFont());
        assertEquals("#828282", text.getColor());
        assertEquals(Integer.valueOf(2), text.getAlign());
        assertEquals(Integer.valueOf(1), text.getCircle());
        // A non-empty rectangle shows that a picture was set.
        assertFalse(text.getContentRect().isEmpty());
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
    }

    @Test
    public void textStickerIsEditedInPlaceAndBackLeavesIt() throws Exception {
        start(photo());
        typeText("Hello");
        menu(R.id.menu_crop);
        StickerView text = stickers().get(0);
        Rect before = text.getContentRect();
        // The first tap selects the sticker; the second, on the selected sticker, opens the panel
        // with its text.
        tap(before.centerX(), before.centerY());
        tap(before.centerX(), before.centerY());
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        assertEquals("Hello", ((EditText) view(R.id.edtext)).getText().toString());
        ((EditText) view(R.id.edtext)).setText("Hello again");
        idle();
        menu(R.id.menu_crop);
        assertEquals(1, stickers().size());
        assertEquals("Hello again", text.getText());
        // The centre x stays within a pixel even though the longer text changes the picture's
        // size.
        assertEquals(before.centerX(), text.getContentRect().centerX(), 1);

        // Selects the sticker directly, then taps its top-left corner, where the text-box handle
        // is.
        text.setFocusable(true);
        Rect now = text.getContentRect();
        tap(now.left, now.top);
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        ((EditText) view(R.id.edtext)).setText("Dropped");
        // Back drops the unconfirmed edit and restores the text, the editing flag and the panel.
        back();
        assertEquals("Hello again", text.getText());
        assertFalse(text.isEditing());
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
    }

    @Test
    public void adjustmentsAreKeptOnDoneAndRestoredOnCancel() throws Exception {
        start(photo());
        click(R.id.icadjust);
        assertEquals(View.VISIBLE, view(R.id.llchange).getVisibility());
        assertEquals(View.GONE, view(R.id.llcontrol).getVisibility());
        // Sharpen at 3 adds a sharpen filter, and Done keeps it.
        slide(R.id.ivchangesharpen, 3);
        assertEquals("Sharpen", title());
        assertTrue(filterTypes().contains(GPUImageSharpenFilter.class));
        menu(R.id.menu_crop);
        assertEquals(View.VISIBLE, view(R.id.llcontrol).getVisibility());

        click(R.id.icadjust);
        slide(R.id.ivchangeshadow, 5);
        assertTrue(filterTypes().contains(GPUImageHighlightShadowFilter.class));
        // Back after a new shadow change returns the group to what was last confirmed.
        back();
        assertTrue(filterTypes().contains(GPUImageSharpenFilter.class));
        assertFalse(filterTypes().contains(GPUImageHighlightShadowFilter.class));
        assertEquals(View.GONE, view(R.id.llchange).getVisibility());

        click(R.id.icadjust);
        slide(R.id.ivchangesharpen, 0);
        // After sharpen is slid to 0, leaving by the home button keeps the sharpen filter in the
        // group.
        menu(android.R.id.home);
        assertTrue(filterTypes().contains(GPUImageSharpenFilter.class));
    }

    @Test
    public void blurKeepsASharpPatchAtTheTouch() throws Exception {
        start(photo());
        click(R.id.icblur);
        assertEquals(View.VISIBLE, view(R.id.rlblur).getVisibility());
        long now = SystemClock.uptimeMillis();
        // The touch goes straight to the blur view, in its own coordinates, at the centre of the
        // 320x240 preview.
        view(R.id.ivblur).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 120, 0));
        idle();
        Bitmap preview = shown(R.id.ivblur);
        // x 156 is 4 px from the red-blue edge at 160. Near the touch the patch stays sharp, so
        // red stays above 230. Far from the touch, blur mixes in blue and red falls below 200.
        assertTrue(Color.red(preview.getPixel(156, 120)) > 230);
        assertTrue(Color.red(preview.getPixel(156, 10)) < 200);
        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        // Done carries the blur over to the main photo.
        assertTrue(Color.red(shown(R.id.gpuview).getPixel(156, 10)) < 200);
    }

    @Test
    public void saveAsksForPermissionThenWritesJpegAndOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(photo());
        menu(R.id.menu_crop);
        // Saving first asks for the storage permission.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is both recorded in the shadow and delivered to the result callback, as a real
        // request would be.
        activity.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent next = savedScreen();
        String path = next.getData().getPath();
        // The file lands in the Pictures folder of external storage.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Pictures/QuoreEdit/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        View layer = view(R.id.rlphoto);
        // The saved image has the photo layer's size.
        assertEquals(layer.getWidth(), saved.getWidth());
        assertEquals(layer.getHeight(), saved.getHeight());

        // Starting QuoreSave with the same intent shows the saved file.
        QuoreSave screen = Robolectric.buildActivity(QuoreSave.class, next).setup().get();
        ImageView savedView = screen.findViewById(R.id.ivsaved);
        assertEquals(saved.getWidth(), ((BitmapDrawable) savedView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void deniedPermissionOrFailedWriteSavesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        start(photo());
        menu(R.id.menu_crop);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With a rationale required, BaseActivity shows the dialog first and makes no request
        // until OK is pressed.
        assertEquals(activity.getString(R.string.permission_write_storage_rationale), shadowOf(rationale).getMessage());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result starts no save screen.
        activity.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(savedScreen());

        // Storage is not mounted, and the files folder's place is taken by a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new File(activity.getFilesDir(), "QuoreEdit").createNewFile();
        // With the permission held, saving still fails here; no screen opens and a toast reports
        // the error.
        menu(R.id.menu_crop);
        assertNull(savedScreen());
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerIsAddedOnlyOnlineAndStaysHiddenWithoutAnAd() throws Exception {
        File photo = photo();
        start(photo);
        ViewGroup banner = view(R.id.adView);
        // Online is the default: the banner holds one child and stays hidden, since no ad loads.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AdGate.isEnabled returns false, so the fresh start below adds
        // nothing to the banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(photo);
        assertEquals(0, ((ViewGroup) view(R.id.adView)).getChildCount());
    }

    @Test
    public void backClosesTheOpenPanelThenTheScreen() throws Exception {
        start(photo());
        click(R.id.icblur);
        // The first back closes the blur panel and restores the title without finishing the
        // screen.
        back();
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        assertEquals("Edit photo", title());
        assertFalse(activity.isFinishing());
        // With no panel open, back finishes the screen.
        back();
        assertTrue(activity.isFinishing());
    }
}
