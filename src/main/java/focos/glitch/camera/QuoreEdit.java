/*
 * Runs a single-photo editor: the picture named by the launching intent's data is shown in a
 * GPUImageView and overlaid with movable StickerView children of photoLayer. Tone sliders, an
 * optional lookup effect, text and image stickers and a focus-blur mode all change shared fields,
 * which applyFilters or the sticker views turn into pixels. editMode picks which panel is open and
 * decides what the toolbar check item and the back key do, while controlMode picks which tone
 * value the slider writes. Saving snapshots photoLayer into a JPEG, registers it with the media
 * store and opens QuoreSave, possibly after an interstitial ad.
 */
package focos.glitch.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import focos.glitch.camera.c.AssetAdapter;
import focos.glitch.camera.c.ColorAdapter;
import focos.glitch.camera.c.ColorPaletteAdapter;
import focos.glitch.camera.c.EffectAdapter;
import focos.glitch.camera.c.FontAdapter;
import focos.glitch.camera.d.BitmapLoader;
import focos.glitch.camera.d.BitmapScaler;
import focos.glitch.camera.e.PassThroughFilter;
import focos.glitch.camera.e.StickerView;
import focos.glitch.camera.e.ViewOffsets;
import focos.glitch.camera.e.ViewUtils;

import image.filter.blur.BitmapBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

public class QuoreEdit extends BaseActivity {

    private static final String TAG = "Photos to Collage";
    /**
     * Two content taps count as a double tap when the second ACTION_DOWN comes at most this many
     * milliseconds after the first; dispatchTouchEvent then opens the text editor for that
     * sticker.
     */
    private static final long DOUBLE_TAP_TIME = 300L;

    // Saving variables
    private String saveFilePath;

    // Screen width in pixel
    private int screenWidth;

    // Loading
    private boolean loading = true;

    // Interstitial Ads
    InterstitialAd interstitialAd;

    // Toolbar
    private int widgetColor;
    /**
     * toolbarColor and widgetColor come from intent extras in readCropExtras. widgetColor also
     * tints the navigation cross, the save, done and loader icons, so it has to be read before
     * onCreate tints them.
     */
    private int toolbarColor;
    /**
     * The check menu item shows saveIcon in the main mode and doneIcon while the text, blur or
     * adjust panel is open; every path that opens or closes a panel swaps them.
     */
    private Drawable saveIcon;
    private Drawable doneIcon;
    private String toolbarTitle;
    /**
     * Set only in onCreateOptionsMenu. The panel buttons and onOptionsItemSelected call setIcon on
     * it, so they rely on the menu having been built first.
     */
    private MenuItem cropItem;
    /**
     * Shows the current category or tool name and is reset to the editphoto string whenever a
     * panel closes.
     */
    private TextView toolbarTitleView;

    // Bitmap
    private Bitmap sourceBitmap;

    // Effect name
    private String effectName = "thumb_effect_00001";

    // Main layers
    private RelativeLayout rootLayout;
    /**
     * Holds photoView and every StickerView. Its drawing cache is what saveEditedImage writes out,
     * so the size given to it by the layout listener in onCreate is also the size of the saved
     * image.
     */
    private RelativeLayout photoLayer;
    /**
     * Renders sourceBitmap, or the confirmed blur result, through the filter chain that
     * applyFilters installs.
     */
    private GPUImageView gpuView;
    private ImageView photoView;

    // Asset adapters
    private RecyclerView selectorList;
    /**
     * Rebuilt by every category loader except loadEffects, which puts an EffectAdapter into the
     * same selectorList instead.
     */
    private AssetAdapter assetAdapter;
    /**
     * Shared by all loaders: it first holds the raw folder listing, then the filtered,
     * folder-prefixed thumbnail paths that the adapters receive.
     */
    private String[] assetNames;
    /**
     * Each entry is prefixed with fonts/ so Typeface.createFromAsset can open it directly.
     */
    private String[] fontNames;

    // Edit adapters
    private EffectAdapter effectAdapter;
    /**
     * Created when a focused sticker with empty text is tapped on its text box. dispatchTouchEvent
     * compares selectorList's adapter with it to decide whether a lift inside the list keeps
     * sticker focus.
     */
    private ColorAdapter colorAdapter;

    // Edit mode variables
    private int touchX;
    /**
     * touchX and touchY hold the last touch on blurPanel in its own coordinates; blurAtTouch
     * overwrites them in place with the mask's top-left corner.
     */
    private int touchY;
    /**
     * 0 is the main screen, 1 the text panel, 2 the blur panel and 3 the adjust panel. The text,
     * blur and adjust buttons and the text-box taps set it; onKeyDown and onOptionsItemSelected
     * reset it to 0 when they close a panel.
     */
    private int editMode = 0;
    /**
     * True after a first tap on a sticker's content; the next content tap within DOUBLE_TAP_TIME
     * of lastTap counts as a double tap and clears it again.
     */
    private boolean tapStatus = false;
    private long lastTap;
    // Blur panel
    private RelativeLayout blurLayout;
    /**
     * Shows sourceBitmap when blur mode opens, then each BlurAtTask result; its touch listener
     * feeds blurAtTouch.
     */
    private ImageView blurPanel;
    /**
     * Loaded from the mask drawable and scaled in onCreate to a square of two fifths of the screen
     * width, 432 px on a 1080 px screen. Its size is also used to centre the sharp spot on the
     * finger.
     */
    private Bitmap maskBitmap;
    private Bitmap blurredBitmap;
    // Text view
    private AutofitTextView textView;
    /**
     * Visible only in editMode 1. Its visibility, together with blurLayout and changePanel,
     * decides whether sticker touches and list taps are handled at all.
     */
    private RelativeLayout textPanel;
    /**
     * Mirrored into the preview textView by its TextWatcher on every change.
     */
    private EditText textInput;
    /**
     * textColor, fontPath and overlayText keep the style and text of the text being edited.
     * applyTextStyle updates them, and they are copied onto the StickerView when the text is
     * confirmed.
     */
    private String textColor;
    private String fontPath;
    private String overlayText;
    // Color edit
    private String[] colors = {"#ffffff", "#d4d4d4", "#828282",
            "#515A5A",  "#444444", "#000000",
            "#873600", "#9C640C", "#9A7D0A",
            "#1D8348", "#0E6655", "#1A5276",
            "#2980B9", "#5B2C6F", "#F08080",
            "#7B241C", "#CB4335", "#e60012",
            "#499157", "#f44444", "#d38f23",
            "#0099cc", "#f9d1fa", "#c3e2cc",
            "#50e3c2", "#f24c4c", "#ffa0f5",
            "#3ebde0", "#f8d9f7", "#e3ac55",
            "#00cc9e", "#cc5200", "#8b00cc",
            "#cc008b", "#a3cc00"};
    /**
     * Shares the text panel with textInput, and only one of the two is visible at a time. Its
     * adapter switches between the font list and the colour palette.
     */
    private RecyclerView textOptionList;
    /**
     * Guards blurAtTouch. It is false while a BlurAtTask runs, so touches that arrive meanwhile
     * start no second task; onCreate sets it true once maskBitmap is ready.
     */
    private boolean imageReady;
    /**
     * Its Integer tag is the text alignment: 1 centre, 2 left, 3 right. The tag is copied to
     * StickerView.setAlign and read back from getAlign.
     */
    private ImageView alignButton;
    /**
     * Integer tag 0 means no shadow behind the text and 1 means a white shadow layer; it is copied
     * to StickerView.setCircle and read back from getCircle.
     */
    private ImageView circleButton;
    /**
     * Set on ACTION_DOWN when the press hit any sticker part, and read on ACTION_UP to decide
     * whether to clear sticker focus.
     */
    private boolean itemTouched;

    // Category buttons
    private ImageView womanButton;
    /**
     * All nine category buttons are enabled and disabled together by setButtonsClickable while a
     * panel is open.
     */
    private ImageView otherButton;
    private ImageView gradientSmokeButton;
    private ImageView manButton;
    private ImageView stickerButton;
    private ImageView effectButton;
    private ImageView textButton;
    private ImageView blurButton;
    private ImageView adjustButton;
    //Edit controls - photo
    private LinearLayout changePanel;
    /**
     * Hidden, together with selectorList, while changePanel shows the tone buttons, and shown
     * again when the adjust panel closes.
     */
    private LinearLayout controlPanel;
    /**
     * One SeekBar serves all seven adjustments; controlMode says which value its progress belongs
     * to.
     */
    private SeekBar sliderBar;
    private RelativeLayout sliderLayout;
    /**
     * Number label that updateSliderValue moves along the bar to follow the current value.
     */
    private TextView sliderValue;
    private int contrastValue = 0;
    /**
     * Exposure and temperature rest at 6 so the slider can move either way, and the other five
     * rest at 0. applyFilters treats exactly these resting values as neutral and adds no filter
     * for them.
     */
    private int exposureValue = 6;
    private ImageView vignetteButton;
    private ImageView highlightButton;
    private ImageView shadowButton;
    private ImageView temperatureButton;
    private ImageView contrastButton;
    private ImageView exposureButton;
    // Saved values
    private int savedContrast = 0;
    /**
     * The saved values hold the last tone values confirmed with the check item in adjust mode.
     * Back or any other item restores the live values from them and reruns applyFilters.
     */
    private int savedExposure = 6;
    private int savedHighlight = 0;
    private int savedShadow = 0;
    private int savedSharpen = 0;
    private int savedTemperature = 6;
    private int savedVignette = 0;
    private int shadowValue = 0;
    private ImageView sharpenButton;
    private int sharpenValue = 0;
    private int temperatureValue = 6;
    private int vignetteValue = 0;
    /**
     * 0 means no adjustment chosen, then 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow,
     * 6 temperature, 7 vignette. It chooses the slider label, the toolbar title and the field that
     * onStopTrackingTouch writes.
     */
    private int controlMode = 0;
    /**
     * Slider thumb edge in pixels, 30 dp; it also sets the inset of the first tick mark and the
     * label position.
     */
    private int thumbSize;

    /**
     * Half the screen width, used with thumbSize and tickSpacing to place the value label.
     */
    private int centerX;
    /**
     * Gap between the 13 tick marks, (screenWidth - 2 * thumbSize) / 12; 75 px when screenWidth is
     * 1080 and thumbSize is 90.
     */
    private int tickSpacing;

    private int highlightValue = 0;

    // Remove focus from all stickers.
    private void clearStickerFocus() {
        // Selection is kept in each view's focusable flag. dispatchTouchEvent only honours handle,
        // border and text-box hits on a sticker whose flag is set, so clearing every flag
        // deselects all stickers.
        for (int i = 0; i < photoLayer.getChildCount(); i++) {
            try {
                if (photoLayer.getChildAt(i) instanceof StickerView) {
                    photoLayer.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    // Save the final image into file.
    private String saveEditedImage() {
        // Runs on the main thread from SaveImageTask.onPostExecute, because it sets a bitmap on
        // photoView and reads photoLayer's drawing cache. It returns the saved path, or an empty
        // string when setup or writing fails, which the caller reports as an error.
        Bitmap finalImage;
        String fileName;
        File filesFolder;
        try {
            // photoView gets a bitmap from gpuView before the capture and is cleared afterwards.
            // This way photoLayer's drawing cache holds the photo together with all the sticker
            // views above it.
            photoView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied());
            photoLayer.setDrawingCacheEnabled(true);
            photoLayer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The cache bitmap has the size of photoLayer, so the JPEG gets the on-screen size of
            // the photo area rather than the size of sourceBitmap.
            finalImage = photoLayer.getDrawingCache();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // The name is the yyyyMMdd day string followed by System.currentTimeMillis() and .jpg.
            fileName = sdf.format(new Date()) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            filesFolder = new File(getSaveDirectory());
            // A folder that still does not exist after mkdirs makes the file write below throw,
            // which ends in an empty result.
            if (!filesFolder.exists()) {
                filesFolder.mkdirs();
            }
        } catch (Exception e) {
            // Any exception before writing, for example from getBitmapWithFilterApplied or
            // getDrawingCache, returns an empty string straight away.
            return "";
        }
        String resultPath = "";
        try {
            Exception failure = null;
            try {
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The JPEG is compressed at quality 100 into memory first and the bytes are
                    // then written to the file in one call; try-with-resources closes the stream
                    // even when the write throws.
                    finalImage.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    File f = new File(filesFolder.getAbsolutePath() + File.separator + fileName);
                    f.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(output.toByteArray());
                        fo.flush();
                    }
                    // resultPath is only set after the write succeeds, so a write error keeps it
                    // empty, and the later return of resultPath then yields an empty string.
                    resultPath = filesFolder.getAbsolutePath() + File.separator + fileName;
                } catch (Exception e) {
                    failure = e;
                }
                if (failure == null) {
                    try {
                        // A media store failure does not fail the save: its message is logged and
                        // the path is still returned.
                        addToGallery(resultPath);
                    } catch (Exception e) {
                        try {
                            Log.i(TAG, e.getMessage());
                        } catch (Exception logError) {
                            failure = logError;
                        }
                    }
                }
                if (failure == null) {
                    try {
                        // On success the drawing cache is switched off and photoView is cleared,
                        // so the screen again shows only gpuView beneath the stickers.
                        photoLayer.setDrawingCacheEnabled(false);
                        photoView.setImageBitmap(null);
                        return resultPath;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
            } catch (Throwable t) {
                // Errors that are not Exceptions, such as running out of memory while compressing,
                // reach this catch, which cleans up and returns an empty string.
                photoLayer.setDrawingCacheEnabled(false);
                photoView.setImageBitmap(null);
                return "";
            }
            // On failure the drawing cache is left as it is
            Log.i(TAG, failure.getMessage());
            // Reached only after a recorded failure. resultPath is empty if the write failed and
            // holds the path if only a later step failed.
            return resultPath;
        } catch (Exception e) {
            return "";
        }
    }

    // Change text alignment
    private void cycleTextAlign() {
        // Each press moves to the next alignment and stores its code in the tag: centre (1) to
        // left (2), left to right (3), right back to centre. A tag other than 1, 2 or 3 changes
        // nothing.
        if (alignButton.getTag().equals(1)) {
            textView.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            textView.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textView.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    // Update tool title for photo edit
    private void updateControlTitle() {
        // controlMode 0 leaves the title as it is, and any error while setting it is ignored.
        try {
            if (controlMode == 1) {
                toolbarTitleView.setText(getResources().getString(R.string.editexposure));
            } else if (controlMode == 2) {
                toolbarTitleView.setText(getResources().getString(R.string.editcontrast));
            } else if (controlMode == 3) {
                toolbarTitleView.setText(getResources().getString(R.string.editsharpen));
            } else if (controlMode == 4) {
                toolbarTitleView.setText(getResources().getString(R.string.edithightlightsave));
            } else if (controlMode == 5) {
                toolbarTitleView.setText(getResources().getString(R.string.editshadowsave));
            } else if (controlMode == 6) {
                toolbarTitleView.setText(getResources().getString(R.string.edittemperature));
            } else if (controlMode == 7) {
                toolbarTitleView.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    // Toggle text background
    private void toggleTextBackground() {
        // Flips the tag between 0 and 1. With 1 the preview gets a white shadow of radius 1.6
        // offset by 4,4 px; with 0 a radius of 0 removes it.
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            textView.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.iccircle);
            textView.setShadowLayer(0f, 0f, 0f, Color.WHITE);
        }
    }

    // Set click listener of assets for categories: texts, sticker, gradientsmoke, colorsmoke, normalsmoke
    private void setAssetListener() {
        // The listener is attached again every time a loader builds a new AssetAdapter, since it
        // belongs to that adapter instance.
        assetAdapter.setClickListener(new AssetAdapter.AssetClickListener() {
            @Override
            public void onItemClick(View view, String assetPath) {
                // Taps are ignored while the text, blur or adjust panel is open.
                if (textPanel.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE && changePanel.getVisibility() == View.GONE) {
                    // The folder name in the path picks the sticker kind: gradientsmokes and
                    // stickers go to addLargeSticker (1024 px request, StickerView built with
                    // false), while texts, normalsmokes and colorsmokes go to addAssetSticker (720
                    // px, true). Any other path adds nothing.
                    if (assetPath.contains("gradientsmokes") || assetPath.contains("stickers")) {
                        addLargeSticker(assetPath);
                    } else if (assetPath.contains("texts") || assetPath.contains("normalsmokes") || assetPath.contains("colorsmokes")) {
                        addAssetSticker(assetPath);
                    }
                }
            }
        });
    }

    // Setup toolbar
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);
        toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleView.setTextColor(widgetColor);
        toolbarTitleView.setText(toolbarTitle);
        // The title uses the same default font asset that new text stickers start with.
        toolbarTitleView.setTypeface(Typeface.createFromAsset(getAssets(), ViewOffsets.DEFAULT_FONT));
        // The cross drawable is mutated before tinting so the tint stays on this copy and does not
        // spread to other users of the same resource.
        Drawable toolbarCropDrawable = ContextCompat
                .getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        toolbarCropDrawable.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        // Pressing it arrives as android.R.id.home in onOptionsItemSelected, which finishes in the
        // main mode and cancels a panel otherwise.
        toolbar.setNavigationIcon(toolbarCropDrawable);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Clearing loading lets onPrepareOptionsMenu show the check item instead of the animated
        // loader.
        loading = false;
    }

    // Add the rendered text as a new sticker
    private void addBitmapSticker(Bitmap bitmap) {
        // Used when a new text is confirmed. Besides the rendered image, it stores text, colour,
        // font, alignment and shadow on the sticker, so a later tap can load them back into the
        // text panel.
        StickerView view = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stickers fill photoLayer's width and span the image view from top to bottom, so their
        // coordinates line up with the photo area.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(view, params);
        view.setImage(bitmap, true);
        view.setTag("text");
        view.setColor(textColor);
        view.setFont(fontPath);
        view.setText(overlayText);
        view.setAlign((Integer) alignButton.getTag());
        view.setCircle((Integer) circleButton.getTag());
    }

    private void addAssetSticker(String resName) {
        StickerView view = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(view, params);
        // Removing thumb_ from the tapped thumbnail path gives the full-size asset, for example
        // stickers/thumb_a.png becomes stickers/a.png.
        Bitmap bitmap = BitmapLoader.loadAsset(this, new int[]{720, 720}, resName.replace("thumb_", ""));
        Bitmap image;
        // The longer side is scaled to half the screen width, keeping the aspect ratio: on a 1080
        // px screen an 800x600 asset becomes 540x405 and a 600x800 one becomes 405x540.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            image = BitmapScaler.scale(bitmap, screenWidth / 2, screenWidth / 2 * bitmap.getHeight() / bitmap.getWidth());
        } else {
            image = BitmapScaler.scale(bitmap, screenWidth / 2 * bitmap.getWidth() / bitmap.getHeight(), screenWidth / 2);
        }
        view.setImage(image, true);
        // The tag is the thumbnail path; dispatchTouchEvent checks it for balloons before raising
        // a selected sticker.
        view.setTag(resName);
    }

    // Update text effects applied on text layer
    private void applyTextStyle(String color, String font, String text) {
        // An empty argument means keep the current value, which lets the font list and the colour
        // palette each change one property only.
        if (!text.equals("")) {
            textView.setText(text);
            // Setting textInput also fires its TextWatcher, which writes the same text into
            // textView once more.
            textInput.setText(text);
            overlayText = text;
        }
        if (!color.equals("")) {
            // Color.parseColor throws IllegalArgumentException for a string that is not a colour;
            // every entry of the colors array has the #rrggbb form.
            textView.setTextColor(Color.parseColor(color));
            textColor = color;
        }
        if (!font.equals("")) {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    // Enable/disable the category buttons and the photo layer.
    private void setButtonsClickable(boolean clickable) {
        // Called with false on entering the text, blur or adjust panel and with true on leaving
        // it, so categories cannot be switched while a panel is open.
        manButton.setClickable(clickable);
        effectButton.setClickable(clickable);
        textButton.setClickable(clickable);
        womanButton.setClickable(clickable);
        otherButton.setClickable(clickable);
        stickerButton.setClickable(clickable);
        gradientSmokeButton.setClickable(clickable);
        blurButton.setClickable(clickable);
        adjustButton.setClickable(clickable);
        photoLayer.setClickable(clickable);
    }

    // Add path of file to the media gallery
    private void addToGallery(String filePath) {
        // The row points at the file by its absolute path in the DATA column, with image/jpeg as
        // its type; the Uri returned by insert is not used.
        ContentValues picsInfo = new ContentValues();
        picsInfo.put(MediaStore.Images.Media.DATA, filePath);
        picsInfo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver cr = getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picsInfo);
    }

    @SuppressLint("PrivateResource")
    private void readCropExtras(Intent intent) {
        // Missing colour extras fall back to the app colour resources, and a missing or empty
        // title falls back to the editphoto string.
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor",
                ContextCompat.getColor(this, R.color.appcolor));
        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor",
                ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);
        // setupToolbar looks up toolbar views, so this must run after setContentView, and it must
        // run before onCreate tints doneIcon and saveIcon with widgetColor.
        setupToolbar();
    }

    // Add a large sticker layer
    private void addLargeSticker(String resName) {
        // Same steps as addAssetSticker, except that the StickerView is built with false and the
        // asset is requested at 1024x1024 instead of 720x720; scaling to half the screen width is
        // identical.
        StickerView view = new StickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(view, params);
        Bitmap bitmap = BitmapLoader.loadAsset(this, new int[]{1024, 1024}, resName.replace("thumb_", ""));
        Bitmap image;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            image = BitmapScaler.scale(bitmap, screenWidth / 2, screenWidth / 2 * bitmap.getHeight() / bitmap.getWidth());
        } else {
            image = BitmapScaler.scale(bitmap, screenWidth / 2 * bitmap.getWidth() / bitmap.getHeight(), screenWidth / 2);
        }
        view.setImage(image, true);
        view.setTag(resName);
    }

    // Update number value on seek bar
    private void updateSliderValue(int value) {
        try {
            // setProgress puts the bar in step when a tone button shows a stored value; during a
            // drag it sets the progress the bar already has.
            sliderBar.setProgress(value);
            if (controlMode == 1) {
                // Exposure and temperature are shown centred, so progress 6 reads 0, 9 reads 3 and
                // 0 reads -6; the other five modes show the raw progress.
                sliderValue.setText(String.valueOf(value - 6 ));
            } else if (controlMode == 2) {
                sliderValue.setText(String.valueOf(value));
            } else if (controlMode == 3) {
                sliderValue.setText(String.valueOf(value));
            } else if (controlMode == 4) {
                sliderValue.setText(String.valueOf(value));
            } else if (controlMode == 5) {
                sliderValue.setText(String.valueOf(value));
            } else if (controlMode == 6) {
                sliderValue.setText(String.valueOf(value - 6));
            } else if (controlMode == 7) {
                sliderValue.setText(String.valueOf(value));
            }
            RelativeLayout.LayoutParams textData = (RelativeLayout.LayoutParams) sliderValue.getLayoutParams();
            // The label's left margin follows the value: with centerX 540, thumbSize 90 and
            // tickSpacing 75, value 6 gives 450, value 9 gives 675 and value 0 gives 0. Value
            // minus 6 is used here for every mode.
            int xPos = centerX - (thumbSize) + ((value - 6 ) * tickSpacing);
            textData.setMargins(xPos, ViewUtils.dpToPx(this, 5), 0, 0);
            sliderValue.setLayoutParams(textData);
        } catch (Exception e) {
        }
    }

    private void saveWithPermission() {
        // Without write permission it asks for it with request code 102 and returns.
        // onRequestPermissionsResult calls back here once permission is granted, and then
        // SaveImageTask runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale),
                    102);
        } else {
            new SaveImageTask().execute();
        }
    }

    private void hideKeyboard() {
        // Only a focused view supplies a window token for hideSoftInputFromWindow; with nothing
        // focused the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Register click listeners to effect adapter
    private void setEffectListener() {
        effectAdapter.setClickListener(new EffectAdapter.EffectClickListener() {
            @Override
            public void onItemClick(View view, String resName) {
                // Ignored while a panel is open. Only names containing thumb_effect_ are taken,
                // and applyFilters then rebuilds the whole chain with the new lookup effect and
                // the current tone values.
                if (textPanel.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE && changePanel.getVisibility() == View.GONE) {
                    if (resName.contains("thumb_effect_")) {
                        effectName = resName;
                        applyFilters();
                    }
                }
            }
        });
    }

    // Start applying filters on image.
    private void applyFilters() {
        // Builds a new chain on every call, so the tone fields and effectName alone decide the
        // result. Filters go in a fixed order: exposure, contrast, sharpen, highlight and shadow,
        // white balance, vignette, lookup. When none is needed, PassThroughFilter is installed
        // instead of an empty group.
        try {
            boolean applyFilter = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            // Exposure filter
            if (exposureValue != 6) {
                applyFilter = true;
                // Higher slider values give lower exposure: progress 8 gives 1.2 and then 2.0 -
                // 1.2 = 0.8, while progress 3 gives 0.7 and then 1.3.
                float exposureValueMapped = 1.0f + ((exposureValue - 6) * 0.1f);
                exposureValueMapped = 2.0f - exposureValueMapped;
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(exposureValueMapped);
                filterGroup.addFilter(exposureFilter);
            }
            // Contrast filter
            if (contrastValue != 0) {
                applyFilter = true;
                // Each step adds a tenth to a base of 1.0, so progress 5 gives contrast 1.5.
                float contrastValueMapped = 1.0f + (contrastValue * 0.1f);
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(contrastValueMapped);
                filterGroup.addFilter(contrastFilter);
            }
            // Sharpness filter
            if (sharpenValue != 0) {
                applyFilter = true;
                // Each step is a tenth of sharpness, so progress 4 gives 0.4.
                float sharpenerValueMapped = sharpenValue * 0.1f;
                GPUImageSharpenFilter sharpnessFilter = new GPUImageSharpenFilter();
                sharpnessFilter.setSharpness(sharpenerValueMapped);
                filterGroup.addFilter(sharpnessFilter);
            }
            // Highlight and shadow filter
            if (highlightValue != 0 || shadowValue != 0) {
                applyFilter = true;
                // Highlights fall from 1.0 as progress rises (5 gives 0.6) while shadows rise from
                // 0 (5 gives 0.4). One filter carries both and is added when either value is off
                // 0.
                float highlightValueMapped = 1.0f - (highlightValue * 0.08f);
                float shadowValueMapped = shadowValue * 0.08f;
                GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                highlightShadowFilter.setHighlights(highlightValueMapped);
                highlightShadowFilter.setShadows(shadowValueMapped);
                filterGroup.addFilter(highlightShadowFilter);
            }
            // Temperature filter
            if (temperatureValue != 6) {
                applyFilter = true;
                int tempStepValue;
                // Steps are 200 below the midpoint and 400 above it: progress 3 gives 5000 - 600 =
                // 4400 and progress 9 gives 5000 + 1200 = 6200.
                if (temperatureValue < 6) {
                    tempStepValue = 200;
                } else {
                    tempStepValue = 400;
                }
                float temperatureValueMapped = 5000.0f + ((temperatureValue - 6) * tempStepValue);
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                whiteBalanceFilter.setTemperature(temperatureValueMapped);
                filterGroup.addFilter(whiteBalanceFilter);
            }
            // Vignette Filter
            if (vignetteValue != 0) {
                applyFilter = true;
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // The vignette is black, centred at (0.5, 0.5) and starts at 0.3; its end is 1.0
                // minus one hundredth per step, so progress 20 gives 0.8.
                float vignetteValueMapped = 1.0f - (vignetteValue * 0.01f);
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, vignetteValueMapped);
                filterGroup.addFilter(vignetteFilter);
            }
            // Effect filter
            if (!effectName.contains("thumb_effect_00001")) {
                // Choosing thumb_effect_00001, which is also the initial effectName, adds no
                // lookup filter.
                applyFilter = true;
                GPUImageTwoInputFilter lutFilter = new GPUImageLookupFilter();
                // The lookup image is the thumbnail path with thumb_ removed and jpg turned into
                // png, so effects/thumb_effect_00002.jpg becomes effects/effect_00002.png; it is
                // requested at 512x512.
                Bitmap lutBitmap = BitmapLoader.loadAsset(this, new int[]{512, 512}, effectName.replace("thumb_", "").replace("jpg", "png"));
                lutFilter.setBitmap(lutBitmap);
                filterGroup.addFilter(lutFilter);
            }
            // A rerender is requested after either filter is set so the change shows at once.
            if (applyFilter) {
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            } else {
                gpuView.setFilter(new PassThroughFilter());
                gpuView.requestRender();
            }
        } catch (Exception e) {
        }
    }

    // Get assets of category gradient smoke
    private void loadGradientSmokes() {
        try {
            // Lists the folder and keeps only names containing thumb_, each prefixed with the
            // folder name so the adapter and the sticker loaders get full asset paths. The other
            // category loaders follow the same steps with their own folder.
            assetNames = getAssets().list("gradientsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("gradientsmokes/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            assetAdapter = new AssetAdapter(assetNames, this);
            selectorList.setAdapter(assetAdapter);
            setAssetListener();
        }
    }

    // Get assets of category effects
    private void loadEffects() {
        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("effects/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            // EffectAdapter needs selectorList's height, which is only known after layout. The
            // adapter is therefore built in a global layout listener that removes itself before
            // doing the work, so each call builds it once.
            selectorList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //noinspection deprecation
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        selectorList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // removeGlobalOnLayoutListener is the older name of the same call, used
                        // below API 16.
                        selectorList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    effectAdapter = new EffectAdapter(assetNames, QuoreEdit.this, selectorList.getHeight());
                    selectorList.setAdapter(effectAdapter);
                    setEffectListener();
                }
            });
        }
    }

    // Get assets of category fonts
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontNames != null) {
            // Unlike the other loaders, every file in fonts is kept, not only thumbnail names.
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(fontNames, this);
            textOptionList.setAdapter(fontAdapter);
            fontAdapter.setClickListener(new FontAdapter.FontClickListener() {
                @Override
                public void onItemClick(View view, String fontName) {
                    // Only the font changes; colour and text stay as they are.
                    applyTextStyle("", fontName, "");
                }
            });
        }
    }

    // Get assets of category texts
    private void loadTexts() {
        try {
            assetNames = getAssets().list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("texts/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            assetAdapter = new AssetAdapter(assetNames, this);
            selectorList.setAdapter(assetAdapter);
            setAssetListener();
        }
    }

    // Get assets of category color smokes
    private void loadColorSmokes() {
        try {
            assetNames = getAssets().list("colorsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("colorsmokes/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            assetAdapter = new AssetAdapter(assetNames, this);
            selectorList.setAdapter(assetAdapter);
            setAssetListener();
        }
    }

    // Set up the slider thumb, tick marks and listener
    private void setupSlider() {
        try {

            // The same slidersmall image serves as the 30 dp thumb and, unscaled, as the picture
            // of every tick mark.
            Bitmap customThumb = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            thumbSize = ViewUtils.dpToPx(this, 30);
            Bitmap bitmapImg = BitmapScaler.scale(customThumb, thumbSize, thumbSize);
            sliderBar.setThumb(new BitmapDrawable(getResources(), bitmapImg));

            // Ticks are a third of the thumb wide (30 px when thumbSize is 90) and sit thumbSize
            // plus a third below the top of sliderLayout (120 px).
            int bSmallRadius = thumbSize / 3;
            int bSmallSpan = thumbSize + bSmallRadius;
            centerX = screenWidth / 2;
            // For a 1080 px screen and a 90 px thumb this gives centerX 540 and tickSpacing (1080
            // - 180) / 12 = 75.
            tickSpacing = (screenWidth - 2 * thumbSize) / 12;

            // The first tick's left edge is thumbSize minus half a tick, 90 - 15 = 75, and the 13
            // ticks then run to 75 + 12 * 75 = 975.
            int tickXStart = thumbSize - (bSmallRadius / 2);

            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        bSmallRadius,
                        bSmallRadius);
                params.setMargins(tickXStart, bSmallSpan, 0, 0);

                ImageView ballView = new ImageView(this);
                ballView.setLayoutParams(params);
                ballView.setImageBitmap(customThumb);
                sliderLayout.addView(ballView);
                tickXStart += tickSpacing;
            }
            // Brought to the front so the tick views, added after it, do not cover the bar.
            sliderBar.bringToFront();
            sliderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags move the label here; the setProgress call inside
                    // updateSliderValue would otherwise call back into this method.
                    if (fromUser) {
                        updateSliderValue(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
// Update values after the user finished selecting a value
                    if (controlMode == 1) {
                        // Committing here rather than in onProgressChanged keeps applyFilters to
                        // one run per drag. With controlMode 0 no field changes, yet the label
                        // still moves and the filters are rebuilt.
                        exposureValue = seekBar.getProgress();
                    } else if (controlMode == 2) {
                        contrastValue = seekBar.getProgress();
                    } else if (controlMode == 3) {
                        sharpenValue = seekBar.getProgress();
                    } else if (controlMode == 4) {
                        highlightValue = seekBar.getProgress();
                    } else if (controlMode == 5) {
                        shadowValue = seekBar.getProgress();
                    } else if (controlMode == 6) {
                        temperatureValue = seekBar.getProgress();
                    } else if (controlMode == 7) {
                        vignetteValue = seekBar.getProgress();
                    }
                    updateSliderValue(seekBar.getProgress());
                    applyFilters();
                }
            });
        } catch (Exception e) {
        }
    }

    // Get assets of category stickers
    private void loadStickers() {
        try {
            // Sticker thumbnails contain stickers in their path, so setAssetListener sends them to
            // addLargeSticker.
            assetNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("stickers/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            assetAdapter = new AssetAdapter(assetNames, this);
            selectorList.setAdapter(assetAdapter);
            setAssetListener();
        }
    }

    // Get assets of category normal smoke
    private void loadNormalSmokes() {
        try {
            // This category is the one shown when the screen opens, loaded at the end of onCreate.
            assetNames = getAssets().list("normalsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> tempAssetArray = new ArrayList<>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    tempAssetArray.add("normalsmokes/" + name);
                }
            }
            assetNames = tempAssetArray.toArray(new String[tempAssetArray.size()]);
            assetAdapter = new AssetAdapter(assetNames, this);
            selectorList.setAdapter(assetAdapter);
            setAssetListener();
        }
    }

    // Extract the storage directory as string
    // If not, use application files folder instead.
    private String getSaveDirectory() {
        // With external storage mounted the folder is Pictures/SAVE_FOLDER under its root, and the
        // variant without Pictures is used only if building that string throws. Otherwise the
        // app's own files folder is used, and the gallery row still points at it by path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                return Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures" + File.separator + ViewOffsets.SAVE_FOLDER;
            } catch (Exception e) {
                return Environment.getExternalStorageDirectory() + File.separator + ViewOffsets.SAVE_FOLDER;
            }
        } else {
            return getFilesDir() + File.separator + ViewOffsets.SAVE_FOLDER;
        }
    }

    // Update image portion for blur or focus.
    // Apply filter on corresponding mask area only.
    private void blurAtTouch() {
        // Runs only while no BlurAtTask is in progress, so during a drag a new task starts only
        // after the previous result has been shown.
        if (touchX != -1 && touchY != -1 && imageReady) {
            // Moving the point up and left by half the mask size centres the mask on the finger:
            // with a 432 px mask, a touch at (300, 500) becomes (84, 284), and one at (100, 500)
            // becomes (-116, 284), after which x is clamped to 0.
            touchX = touchX - maskBitmap.getWidth() / 2;
            touchY = touchY - maskBitmap.getHeight() / 2;
            if (touchX < 0) {
                touchX = 0;
            }
            if (touchY < 0) {
                touchY = 0;
            }
            if (touchX > sourceBitmap.getWidth()) {
                touchX = sourceBitmap.getWidth() - 10;
            }
            if (touchY > sourceBitmap.getHeight()) {
                touchY = sourceBitmap.getHeight() - 10;
            }
            new BlurAtTask(touchX, touchY).execute();
        }
    }

    // Remove editing mode status of all.
    private void clearEditMode() {
        // The edit mark flags the sticker whose text is open in the text panel.
        // onOptionsItemSelected looks for it with isEditing to update it in place, so the mark has
        // to be dropped when the panel is cancelled.
        for (int i = 0; i < photoLayer.getChildCount(); i++) {
            try {
                if (photoLayer.getChildAt(i) instanceof StickerView) {
                    ((StickerView) photoLayer.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public void loadBannerAd(RelativeLayout adContainer, Context context) {
        // The container is made visible only from onAdLoaded, so a failed load leaves it as the
        // layout defines it; errors while building the view are ignored.
        try {
            // The placement id comes from the fb_bnr string resource and the banner is 50 dp high.
            AdView adView = new AdView(context, getString(R.string.fb_bnr), AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            adView.loadAd();
        } catch (Exception ignored) {
        }
    }

    void updateCategoryIcons(int clickedIndex) {
        // One of six buttons gets its h-suffixed drawable per index and the other five get the
        // plain one: 1 womanButton, 2 otherButton, 3 gradientSmokeButton, 4 stickerButton, 5
        // manButton, 6 effectButton. Any other index changes nothing, and the text, blur and
        // adjust buttons are never changed here.
        if (clickedIndex == 1) {
            womanButton.setImageResource(R.drawable.icnormalsmokeh);
            otherButton.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmoke);
            stickerButton.setImageResource(R.drawable.icsticky);
            manButton.setImageResource(R.drawable.icabc);
            effectButton.setImageResource(R.drawable.iceffect);
        } else if (clickedIndex == 2) {
            womanButton.setImageResource(R.drawable.icnormalsmoke);
            otherButton.setImageResource(R.drawable.iccolorsmokeh);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmoke);
            stickerButton.setImageResource(R.drawable.icsticky);
            manButton.setImageResource(R.drawable.icabc);
            effectButton.setImageResource(R.drawable.iceffect);
        } else if (clickedIndex == 3) {
            womanButton.setImageResource(R.drawable.icnormalsmoke);
            otherButton.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmokeh);
            stickerButton.setImageResource(R.drawable.icsticky);
            manButton.setImageResource(R.drawable.icabc);
            effectButton.setImageResource(R.drawable.iceffect);
        } else if (clickedIndex == 4) {
            womanButton.setImageResource(R.drawable.icnormalsmoke);
            otherButton.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmoke);
            stickerButton.setImageResource(R.drawable.icstickyh);
            manButton.setImageResource(R.drawable.icabc);
            effectButton.setImageResource(R.drawable.iceffect);
        } else if (clickedIndex == 5) {
            womanButton.setImageResource(R.drawable.icnormalsmoke);
            otherButton.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmoke);
            stickerButton.setImageResource(R.drawable.icsticky);
            manButton.setImageResource(R.drawable.icabch);
            effectButton.setImageResource(R.drawable.iceffect);
        } else if (clickedIndex == 6) {
            womanButton.setImageResource(R.drawable.icnormalsmoke);
            otherButton.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeButton.setImageResource(R.drawable.icgradientsmoke);
            stickerButton.setImageResource(R.drawable.icsticky);
            manButton.setImageResource(R.drawable.icabc);
            effectButton.setImageResource(R.drawable.iceffecth);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sticker hit testing happens here, before any child view sees the event, and only when no
        // panel is open; the event is passed on to super afterwards in every case.
        if (textPanel.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE && changePanel.getVisibility() == View.GONE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouched = false;
                int touchX = (int) ev.getX();
                int touchY = (int) ev.getY();
                // Event coordinates are turned into photoLayer coordinates with the ViewOffsets
                // values so they can be compared with each sticker's geometry.
                touchX = touchX - ViewOffsets.getOffsetX(photoLayer);
                touchY = touchY - ViewOffsets.getOffsetY(photoLayer);
                // Children are scanned from last to first, so the topmost drawn sticker is tested
                // first. Only handle and border hits stop the scan; the other hits let it go on to
                // the stickers below.
                for (int i = photoLayer.getChildCount() - 1; i >= 0; --i) {
                    try {
                        if (photoLayer.getChildAt(i) instanceof StickerView) {
                            StickerView active = (StickerView) photoLayer.getChildAt(i);
                            // Handle and border hits count only on the focused sticker; here they
                            // just mark the press as used, so ACTION_UP keeps the focus.
                            if ((active.hitsRotateHandle(touchX, touchY) && active.isFocusable()) || (active.hitsScaleHandle(touchX, touchY) && active.isFocusable())) {
                                itemTouched = true;
                                break;
                            } else if (active.hitsTextBox(touchX, touchY) && active.isFocusable()) {
                                itemTouched = true;
                                String savedString = active.getText();
                                if (savedString.equals("")) {
                                    // The palette is sized to selectorList's current height. Its
                                    // picks tint only the first focused sticker whose
                                    // isTextSticker is true, and then the scan moves on because a
                                    // sticker with empty text has nothing to edit.
                                    colorAdapter = new ColorAdapter(colors, this, selectorList.getHeight());
                                    selectorList.setAdapter(colorAdapter);
                                    colorAdapter.setClickListener(new ColorAdapter.ColorClickListener() {
                                        @Override
                                        public void onItemClick(View view, String color) {
                                            for (int i = 0; i < photoLayer.getChildCount(); i++) {
                                                try {
                                                    if (photoLayer.getChildAt(i) instanceof StickerView) {
                                                        if (((StickerView) photoLayer.getChildAt(i)).isFocusable() && ((StickerView) photoLayer.getChildAt(i)).isTextSticker()) {
                                                            ((StickerView) photoLayer.getChildAt(i)).applyColor(Color.parseColor(color));
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });
                                    continue;
                                }
                                // A text sticker's settings are loaded into the text panel in
                                // editMode 1 and the sticker is marked as editing, so confirming
                                // updates it instead of adding a new one.
                                toolbarTitleView.setText(getResources().getString(R.string.edittext));
                                editMode = 1;
                                active.setEdit(true);
                                cropItem.setIcon(doneIcon);
                                textPanel.setVisibility(View.VISIBLE);
                                textOptionList.setVisibility(View.GONE);
                                textInput.setVisibility(View.VISIBLE);
                                alignButton.setTag(active.getAlign());
                                textInput.requestFocus();

                                // The tag here is the current alignment, using the same codes that
                                // cycleTextAlign leaves behind: 1 centre, 2 left, 3 right.
                                if (alignButton.getTag().equals(1)) {
                                    textView.setGravity(Gravity.CENTER);
                                    alignButton.setImageResource(R.drawable.iccentertextalignment);
                                } else if (alignButton.getTag().equals(2)) {
                                    textView.setGravity(Gravity.LEFT);
                                    alignButton.setImageResource(R.drawable.icalignleft);
                                } else if (alignButton.getTag().equals(3)) {
                                    textView.setGravity(Gravity.RIGHT);
                                    alignButton.setImageResource(R.drawable.icalignright);
                                }

                                circleButton.setTag(active.getCircle());
                                if (circleButton.getTag().equals(0)) {
                                    circleButton.setImageResource(R.drawable.iccircle);
                                    textView.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                                } else if (circleButton.getTag().equals(1)) {
                                    circleButton.setImageResource(R.drawable.iccirclepressed);
                                    textView.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                }

                                // applyTextStyle also fills textInput, so the keyboard opens on
                                // the sticker's existing text.
                                applyTextStyle(active.getColor(), active.getFont(), active.getText());

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                            } else if ((active.hitsBorder(touchX, touchY) && active.isFocusable())) {
                                itemTouched = true;
                                break;
                            } else if (active.getContentRect().contains(touchX, touchY)) {
                                itemTouched = true;
                                if (!active.isFocusable()) {
                                    clearStickerFocus();
                                    active.setFocusable(true);
                                    if (!active.getTag().toString().contains("balloons")) {
                                        active.bringToFront();
                                    }
                                }
                                // A second content hit within 300 ms of the first opens the same
                                // editor as a text-box hit, while a sticker with empty text only
                                // resets the tap state. Any other hit starts a new double-tap
                                // window.
                                if (tapStatus && (System.currentTimeMillis() - lastTap <= DOUBLE_TAP_TIME)) {
                                    tapStatus = false;
                                    String savedString = active.getText();
                                    if (savedString.equals("")) {
                                        continue;
                                    }
                                    toolbarTitleView.setText(getResources().getString(R.string.edittext));
                                    editMode = 1;
                                    active.setEdit(true);
                                    cropItem.setIcon(doneIcon);
                                    textPanel.setVisibility(View.VISIBLE);
                                    textOptionList.setVisibility(View.GONE);
                                    textInput.setVisibility(View.VISIBLE);
                                    alignButton.setTag(active.getAlign());
                                    textInput.requestFocus();

                                    if (alignButton.getTag().equals(1)) {
                                        textView.setGravity(Gravity.CENTER);
                                        alignButton.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (alignButton.getTag().equals(2)) {
                                        textView.setGravity(Gravity.LEFT);
                                        alignButton.setImageResource(R.drawable.icalignleft);
                                    } else if (alignButton.getTag().equals(3)) {
                                        textView.setGravity(Gravity.RIGHT);
                                        alignButton.setImageResource(R.drawable.icalignright);
                                    }

                                    circleButton.setTag(active.getCircle());
                                    if (circleButton.getTag().equals(0)) {
                                        circleButton.setImageResource(R.drawable.iccircle);
                                        textView.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                                    } else if (circleButton.getTag().equals(1)) {
                                        circleButton.setImageResource(R.drawable.iccirclepressed);
                                        textView.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                    }

                                    applyTextStyle(active.getColor(), active.getFont(), active.getText());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                } else {
                                    tapStatus = true;
                                    lastTap = System.currentTimeMillis();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
            // On lift, focus is dropped unless the press hit a sticker, or unless the colour
            // palette is in the selector list and the lift lies inside the list's band, so picking
            // a tint keeps the sticker selected.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = new Rect(0, selectorList.getTop(), screenWidth, selectorList.getTop() + selectorList.getHeight());
                if (!itemTouched && (selectorList.getAdapter() != colorAdapter || !rect.contains((int) ev.getX(), (int) ev.getY()))) {
                    clearStickerFocus();
                }
            }
        }
        boolean isSent = false;
        try {
            // Exceptions from the normal dispatch are swallowed, and the event is then reported as
            // not handled.
            isSent = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return isSent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_edit);
        Intent intent = getIntent();
        readCropExtras(intent);

        // Screen variables
        screenWidth = ViewUtils.getScreenWidth(this);

        // Bundle related variables
        Uri imageUri = intent.getData();
        //noinspection ConstantConditions
        sourceBitmap = BitmapLoader.loadFile(this, new int[]{1440, 1440}, new File(imageUri.getPath()).getAbsolutePath());
        // An image that cannot be loaded within 1440x1440 stops setup here and closes the screen,
        // since none of the views below get wired.
        if (sourceBitmap == null) {
            finish();
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Images wider than the screen are scaled to its width keeping the aspect ratio, so
        // 1440x1080 becomes 1080x810 on a 1080 px screen; narrower images keep their size.
        if (sourceBitmap.getWidth() > screenWidth) {
            sourceBitmap = BitmapScaler.scale(sourceBitmap, screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
        }
        doneIcon = ContextCompat.getDrawable(QuoreEdit.this, R.drawable.ucrop_ic_done);
        doneIcon.mutate();
        doneIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(QuoreEdit.this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);

        rootLayout = findViewById(R.id.rlback);
        photoLayer = findViewById(R.id.rlphoto);
        gpuView = findViewById(R.id.gpuview);
        // gpuView starts with the unfiltered image; applyFilters later changes only its filter,
        // and the blur panel replaces the image.
        gpuView.setImage(sourceBitmap);

        // Image related variables
        photoView = findViewById(R.id.ivphoto);

        // Mask bitmap
        maskBitmap = BitmapLoader.loadResource(this, new int[]{300, 300}, R.drawable.mask);
        maskBitmap = BitmapScaler.scale(maskBitmap, screenWidth * 2 / 5, screenWidth * 2 / 5);

        imageReady = true;

        selectorList = findViewById(R.id.rvselect);
        // The selector list scrolls horizontally for every category; only its adapter changes.
        selectorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The banner is requested only when AdGate.isEnabled returns true. The interstitial is
        // always loaded here, so it may be ready by the time a save finishes.
        if (AdGate.isEnabled(getBaseContext())) {
            loadBannerAd((RelativeLayout) findViewById(R.id.adView), this);
        }

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.loadAd();

        manButton = findViewById(R.id.icman);
        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5 marks manButton, and this button lists the texts folder.
                updateCategoryIcons(5);
                toolbarTitleView.setText(getResources().getString(R.string.man));
                loadTexts();
            }
        });

        // This button is found by the icabc id, sets the text title and loads the gradient smoke
        // assets.
        gradientSmokeButton = findViewById(R.id.icabc);
        gradientSmokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCategoryIcons(3);
                toolbarTitleView.setText(getResources().getString(R.string.text));
                loadGradientSmokes();
            }
        });

        effectButton = findViewById(R.id.iceffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCategoryIcons(6);
                controlMode = 0;
                toolbarTitleView.setText(getResources().getString(R.string.effects));
                loadEffects();
            }
        });

        womanButton = findViewById(R.id.icwoman);
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCategoryIcons(1);
                toolbarTitleView.setText(getResources().getString(R.string.woman));
                loadNormalSmokes();
            }
        });

        otherButton = findViewById(R.id.icother);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCategoryIcons(2);
                toolbarTitleView.setText(getResources().getString(R.string.other));
                loadColorSmokes();
            }
        });

        textButton = findViewById(R.id.ictext);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fresh text panel with empty text, centre alignment, no shadow, white
                // colour and the default font. No sticker is marked as editing, so confirming adds
                // a new one.
                editMode = 1;
                toolbarTitleView.setText(getResources().getString(R.string.addtext));
                textPanel.setVisibility(View.VISIBLE);
                textOptionList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                textView.setText("");
                textInput.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.iccircle);
                textView.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                setButtonsClickable(false);
                // The empty text argument leaves the fields just cleared as they are.
                applyTextStyle("#ffffff", ViewOffsets.DEFAULT_FONT, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                cropItem.setIcon(doneIcon);
            }
        });

        stickerButton = findViewById(R.id.icsticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCategoryIcons(4);
                toolbarTitleView.setText(getResources().getString(R.string.stickers));
                loadStickers();
            }
        });

        textPanel = findViewById(R.id.rltext);
        textOptionList = findViewById(R.id.rvtext);
        textView = findViewById(R.id.afltext);
        textInput = findViewById(R.id.edtext);
        ImageView changeTextButton = findViewById(R.id.ivchangetext);
        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOptionList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                // Show soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The input field always uses Roboto-Light, while the chosen font is shown only in the
        // preview textView.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is copied into the preview, whose drawing cache becomes the sticker
                // image on confirm.
                textView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView changeFontButton = findViewById(R.id.ivchangefont);
        changeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOptionList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                // A new horizontal layout manager is set each time the list is reused for fonts or
                // colours.
                textOptionList.setLayoutManager(new LinearLayoutManager(QuoreEdit.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });

        ImageView changeColorButton = findViewById(R.id.ivchangecolor);
        changeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOptionList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textOptionList.setLayoutManager(new LinearLayoutManager(QuoreEdit.this, LinearLayoutManager.HORIZONTAL, false));
                // The same colors array feeds this palette, which sets the text colour, and the
                // ColorAdapter in dispatchTouchEvent, which tints stickers.
                ColorPaletteAdapter colorPaletteAdapter = new ColorPaletteAdapter(colors, QuoreEdit.this);
                textOptionList.setAdapter(colorPaletteAdapter);
                colorPaletteAdapter.setClickListener(new ColorPaletteAdapter.ColorPaletteClickListener() {
                    @Override
                    public void onItemClick(View view, String color) {
                        applyTextStyle(color, "", "");
                    }
                });
            }
        });

        alignButton = findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleTextAlign();
            }
        });

        circleButton = findViewById(R.id.ivcircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextBackground();
            }
        });

        blurLayout = findViewById(R.id.rlblur);
        blurPanel = findViewById(R.id.ivblur);
        // Every touch action, moves included, goes to blurAtTouch; returning true keeps the
        // following move events coming to this view.
        blurPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                blurAtTouch();
                return true;
            }
        });

        exposureButton = findViewById(R.id.ivchangeexposure);
        contrastButton = findViewById(R.id.ivchangecontrast);
        sharpenButton = findViewById(R.id.ivchangesharpen);
        temperatureButton = findViewById(R.id.ivchangetemperature);
        highlightButton = findViewById(R.id.ivchangehighlight);
        shadowButton = findViewById(R.id.ivchangeshadow);
        vignetteButton = findViewById(R.id.ivchangevignette);
        controlPanel = findViewById(R.id.llcontrol);
        changePanel = findViewById(R.id.llchange);
        sliderLayout = findViewById(R.id.rlslider);
        sliderBar = findViewById(R.id.sbslider);
        sliderValue = findViewById(R.id.tvslider);
        // setupSlider needs screenWidth, which is already set, and adds its tick views to
        // sliderLayout.
        setupSlider();


        // Each tone button switches controlMode and loads that tone's live value into the slider
        // and label; nothing is filtered until the slider is released.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 1;
                updateSliderValue(exposureValue);
                updateControlTitle();
            }
        });

        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 2;
                updateSliderValue(contrastValue);
                updateControlTitle();
            }
        });

        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 3;
                updateSliderValue(sharpenValue);
                updateControlTitle();
            }
        });

        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 4;
                updateSliderValue(highlightValue);
                updateControlTitle();
            }
        });

        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 5;
                updateSliderValue(shadowValue);
                updateControlTitle();
            }
        });

        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 6;
                updateSliderValue(temperatureValue);
                updateControlTitle();
            }
        });

        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlMode = 7;
                updateSliderValue(vignetteValue);
                updateControlTitle();
            }
        });

        blurButton = findViewById(R.id.icblur);
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blur mode starts from the unfiltered sourceBitmap. Each touch's result replaces
                // the panel image, and only confirming hands it to gpuView.
                editMode = 2;
                toolbarTitleView.setText(getResources().getString(R.string.blur));
                blurPanel.setImageBitmap(sourceBitmap);
                blurLayout.setVisibility(View.VISIBLE);
                blurPanel.setVisibility(View.VISIBLE);
                setButtonsClickable(false);
                cropItem.setIcon(doneIcon);
            }
        });

        adjustButton = findViewById(R.id.icadjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controlMode is left at 0 here, so the slider writes nothing until one of the
                // tone buttons is pressed.
                editMode = 3;
                toolbarTitleView.setText(getResources().getString(R.string.adjust));
                controlPanel.setVisibility(View.GONE);
                selectorList.setVisibility(View.GONE);
                changePanel.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.VISIBLE);
                setButtonsClickable(false);
                cropItem.setIcon(doneIcon);
            }
        });

        // Initial category
        updateCategoryIcons(1);
        // The normal smoke category is marked and loaded first, matching updateCategoryIcons(1).
        loadNormalSmokes();
        // Runs once after the first layout to size photoLayer to the image's aspect ratio inside
        // rootLayout; because the saved JPEG is photoLayer's drawing cache, this also fixes the
        // saved size.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
                    int bottomMargin = ViewUtils.dpToPx(QuoreEdit.this, 10);
                    // Portrait images get a 10 dp top margin, taken out of the root height.
                    if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                        relativeParams = new RelativeLayout.LayoutParams(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight() - bottomMargin);
                        relativeParams.setMargins(0, bottomMargin, 0, 0);
                    }
                    relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    relativeParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    rootLayout.setLayoutParams(relativeParams);
                    RelativeLayout.LayoutParams layoutParams;
                    if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                        // With a 1080x1500 root, an 1080x810 image needs 810 px at screen width,
                        // which fits, so it is laid out 1080x810; the height branch is taken only
                        // when the root is shorter than that.
                        if (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth() > relativeParams.height) {
                            // Too tall at screen width: fit by height
                            layoutParams = new RelativeLayout.LayoutParams(relativeParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), relativeParams.height);
                        } else {
                            // Fit by screen width, centered vertically
                            layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayer.setLayoutParams(layoutParams);
                            return;
                        }
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        photoLayer.setLayoutParams(layoutParams);
                    } else {
                        // Portrait image: fit by height unless that is wider than the screen
                        if (relativeParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight() > screenWidth) {
                            // With 1470 px of height, a 1080x1440 image would be 1102 px wide when
                            // fitted by height, more than 1080, so it is laid out 1080x1440
                            // instead; a 720x1440 image fits by height as 735x1470.
                            layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayer.setLayoutParams(layoutParams);
                            return;
                        }
                        layoutParams = new RelativeLayout.LayoutParams(relativeParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), relativeParams.height);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        photoLayer.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code 102 matches the request in saveWithPermission. A grant retries the save, which
        // now passes the check; a denial does nothing more.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWithPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The loader item's icon is tinted and started as an animation, and onPrepareOptionsMenu
        // decides whether it or the check item is visible.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i(TAG, e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        // cropItem starts with the save icon because the menu is built while editMode is 0.
        cropItem = menu.findItem(R.id.menu_crop);
        cropItem.setIcon(saveIcon);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the main mode back finishes and is also passed to super. Inside a panel it undoes
            // that panel instead and returns false without calling super, so the activity stays
            // open.
            if (editMode == 0) {
                finish();
            } else if (editMode == 1) {
                // Dropping the edit mark leaves the sticker with its previous text and image.
                clearEditMode();
                editMode = 0;
                textPanel.setVisibility(View.GONE);
                toolbarTitleView.setText(getResources().getString(R.string.editphoto));
                setButtonsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            } else if (editMode == 2) {
                // Leaving blur with back discards the blurred result, and gpuView keeps the image
                // it had.
                editMode = 0;
                blurLayout.setVisibility(View.GONE);
                blurPanel.setVisibility(View.GONE);
                toolbarTitleView.setText(getResources().getString(R.string.editphoto));
                setButtonsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            } else if (editMode == 3) {
                // Cancelling adjust mode restores the confirmed values and renders them again.
                exposureValue = savedExposure;
                contrastValue = savedContrast;
                highlightValue = savedHighlight;
                shadowValue = savedShadow;
                sharpenValue = savedSharpen;
                temperatureValue = savedTemperature;
                vignetteValue = savedVignette;
                applyFilters();
                editMode = 0;
                controlMode = 0;
                controlPanel.setVisibility(View.VISIBLE);
                selectorList.setVisibility(View.VISIBLE);
                changePanel.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                toolbarTitleView.setText(getResources().getString(R.string.editphoto));
                setButtonsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same check item means save in the main mode and done inside a panel; any other item
        // inside a panel, including the navigation cross, cancels that panel.
        if (editMode == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                saveWithPermission();
            } else if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } else if (editMode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                // The text is read back from the preview, which mirrors what was typed; empty text
                // adds or updates nothing and just closes the panel.
                overlayText = textView.getText().toString();
                if (!overlayText.equals("")) {
                    textView.setDrawingCacheEnabled(true);
                    textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // The sticker image is the preview TextView rendered through its drawing
                    // cache, so it carries the chosen font, colour, alignment and shadow.
                    Bitmap finalImage = Bitmap.createBitmap(textView.getDrawingCache());
                    textView.setDrawingCacheEnabled(false);
                    boolean saved = false;
                    for (int i = 0; i < photoLayer.getChildCount(); i++) {
                        try {
                            if (photoLayer.getChildAt(i) instanceof StickerView) {
                                // The sticker marked as editing by a tap in dispatchTouchEvent
                                // gets the new image and settings; when none is marked, a new
                                // sticker is added below.
                                if (((StickerView) photoLayer.getChildAt(i)).isEditing()) {
                                    saved = true;
                                    ((StickerView) photoLayer.getChildAt(i)).setEdit(false);
                                    ((StickerView) photoLayer.getChildAt(i)).setText(overlayText);
                                    ((StickerView) photoLayer.getChildAt(i)).setColor(textColor);
                                    ((StickerView) photoLayer.getChildAt(i)).setFont(fontPath);
                                    ((StickerView) photoLayer.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                    ((StickerView) photoLayer.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                                    ((StickerView) photoLayer.getChildAt(i)).setImage(finalImage, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    if (!saved) {
                        addBitmapSticker(finalImage);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                clearEditMode();
            }
            textPanel.setVisibility(View.GONE);
            editMode = 0;
            toolbarTitleView.setText(getResources().getString(R.string.editphoto));
            setButtonsClickable(true);
            hideKeyboard();
        } else if (editMode == 2) {
            if (item.getItemId() == R.id.menu_crop) {
                // Only confirming hands the latest blur result to gpuView.
                gpuView.setImage(blurredBitmap);
            }
            blurLayout.setVisibility(View.GONE);
            blurPanel.setVisibility(View.GONE);
            editMode = 0;
            toolbarTitleView.setText(getResources().getString(R.string.editphoto));
            setButtonsClickable(true);
        } else if (editMode == 3) {
            if (item.getItemId() == R.id.menu_crop) {
                // Confirming makes the live values the new restore point for later cancels.
                savedExposure = exposureValue;
                savedContrast = contrastValue;
                savedHighlight = highlightValue;
                savedShadow = shadowValue;
                savedSharpen = sharpenValue;
                savedTemperature = temperatureValue;
                savedVignette = vignetteValue;
            } else {
                exposureValue = savedExposure;
                contrastValue = savedContrast;
                highlightValue = savedHighlight;
                shadowValue = savedShadow;
                sharpenValue = savedSharpen;
                temperatureValue = savedTemperature;
                vignetteValue = savedVignette;
                applyFilters();
            }
            controlPanel.setVisibility(View.VISIBLE);
            selectorList.setVisibility(View.VISIBLE);
            changePanel.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            editMode = 0;
            controlMode = 0;
            toolbarTitleView.setText(getResources().getString(R.string.editphoto));
            setButtonsClickable(true);
        }
        // Every branch has returned editMode to 0 by now, so the item goes back to the save icon.
        cropItem.setIcon(saveIcon);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // loading is true from field initialisation until setupToolbar runs, and again while
        // SaveImageTask is working.
        menu.findItem(R.id.menu_crop).setVisible(!loading);
        menu.findItem(R.id.menu_loader).setVisible(loading);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * doInBackground does no work; the save happens in onPostExecute on the main thread, where
     * saveEditedImage can touch the views.
     */
    class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            loading = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            saveFilePath = saveEditedImage();
            loading = false;
            // An empty path means the save failed.
            if (saveFilePath.equals("")) {
                Toast.makeText(QuoreEdit.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // If the interstitial is ready it is shown, and QuoreSave opens from
                // onInterstitialDismissed; otherwise QuoreSave opens at once. Either way the saved
                // path is passed as the intent data.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent nextScreen = new Intent().setClass(QuoreEdit.this, QuoreSave.class);
                    nextScreen.setData(Uri.parse(saveFilePath));
                    startActivity(nextScreen);
                }
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial Ad Displayed

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        Intent nextScreen = new Intent().setClass(QuoreEdit.this, QuoreSave.class);
                        nextScreen.setData(Uri.parse(saveFilePath));
                        startActivity(nextScreen);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        }
    }

    /**
     * Each task keeps the corrected touch position it was created with, so later touches cannot
     * move the spot being drawn.
     */
    class BlurAtTask extends AsyncTask<Void, Void, Bitmap> {

        private int posX;
        private int posY;

        public BlurAtTask(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }

        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the work starts, so blurAtTouch rejects further
            // touches until onPostExecute.
            imageReady = false;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // photoPart is what applyMask returns for sourceBitmap and maskBitmap at (posX,
                // posY). It is drawn at that same offset over a blurred copy of the whole source,
                // giving a sharp area on a blurred picture.
                Bitmap photoPart = BitmapScaler.applyMask(sourceBitmap, maskBitmap, posX, posY);
                // blurredBitmap is replaced on every run. Confirming blur mode hands the latest
                // one to gpuView.
                blurredBitmap = BitmapBlur.blur(sourceBitmap, 8);
                Canvas tempCanvas = new Canvas(blurredBitmap);
                tempCanvas.drawBitmap(photoPart, posX, posY, new Paint());
                // photoPart is recycled once drawn, since only blurredBitmap is kept.
                photoPart.recycle();
                return blurredBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure null is returned, which clears the panel image in onPostExecute, while
            // imageReady still goes back to true.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Shows the new result and re-enables blurAtTouch for the next touch.
            blurPanel.setImageBitmap(result);
            imageReady = true;
        }
    }
}
