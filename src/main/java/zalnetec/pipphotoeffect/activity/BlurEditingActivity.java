/*
 * Runs the photo editing screen. onCreate scales the photo held in MyApp.selectedBitmap to a
 * square the width of the screen, stores it as MyApp.previewBitmap, and builds the first lens-blur
 * composition. Toolbar clicks reach onMenuSelected either directly or, on every third click,
 * through AdManager. The effect and sticker actions share one grid dialog, and the mode field
 * tells applyChoice which array the tapped position belongs to. State passes to other screens
 * through MyApp fields: shapeIndex, previewBitmap and resultBitmap.
 */
package zalnetec.pipphotoeffect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalnetec.pipphotoeffect.adapter.EffectAdapter;
import zalnetec.pipphotoeffect.adapter.FrameAdapter;
import zalnetec.pipphotoeffect.utils.DisplayUtil;
import zalnetec.pipphotoeffect.utils.EffectAssets;
import zalnetec.pipphotoeffect.utils.ImageUtils;
import zalnetec.pipphotoeffect.sticker.StickerView;
import zalnetec.pipphotoeffect.ads.AdManager;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.util.ArrayList;

public class BlurEditingActivity extends Activity implements View.OnClickListener, AdManager.AdListener {

    /**
     * This is a copy of MyApp.shapeIndex taken in onCreate; refreshLensBlur reads the index from
     * MyApp again rather than from this field.
     */
    int selectedShape = 0;
    // target of the grid dialog choice:
    // 0 = Sticker
    // 1 = Effect
    int mode = 0;

    /**
     * This is rebuilt from background, not from the filtered preview, on every refresh, so a
     * chosen effect changes only the sharp image layer.
     */
    Bitmap blurMask;
    /**
     * A new dialog is built each time one opens; the field keeps the latest so its item listener
     * can dismiss it.
     */
    Dialog gridDialog;

    Dialog shapeDialog;
    /**
     * Created in initMenu with this activity as both its context and its listener.
     */
    AdManager menu;
    ImageView photoView;
    ProgressDialog progressDialog;

    /**
     * The square photo area holds the lens-blur view, the touch layers and the stickers, and it is
     * the view captured when the user is done.
     */
    FrameLayout container;
    ViewGroup.LayoutParams containerParams;

    /**
     * Holds every sticker added by addSticker, in the order added; a sticker's own onRemove
     * callback takes it out again.
     */
    private ArrayList<StickerView> stickers;
    /**
     * The sticker currently in edit mode; it is null until the first sticker is added.
     */
    private StickerView selectedSticker;
    /**
     * One set of MATCH_PARENT params is shared by every sticker added to the container.
     */
    RelativeLayout.LayoutParams layoutParams;
    LensBlurImageView lensBlurView;

    BitmapFactory.Options decodeOptions;
    ColorFilterFactory effectFactory;
    ArrayList<ColorMatrixColorFilter> effectFilters;
    Bitmap background;

    /**
     * These action codes go to onMenuSelected and AdManager.showAd; being final ints with constant
     * initialisers lets them serve as switch case labels.
     */
    final public int effectAction = 1;
    final public int shapeAction = 2;
    final public int textAction = 3;
    final public int doneAction = 4;
    final public int stickerAction = 5;
    /**
     * Counts toolbar clicks, including back; each count divisible by 3 sends the action through
     * the ad manager.
     */
    int clickCount = 0;

    /**
     * Takes the previous selection out of edit mode before putting the new sticker into it.
     */
    private void selectSticker(StickerView stickerView) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }

        this.selectedSticker = stickerView;

        stickerView.setInEdit(true);
    }

    /**
     * Builds a new transparent, untitled grid of resource thumbnails; the tapped position goes to
     * applyChoice, which reads it according to the mode set before this call.
     */
    private void showGridDialog(String title, int[] choices) {
        gridDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView; requesting it after
        // content has been added throws.
        gridDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        gridDialog.setCanceledOnTouchOutside(false);
        gridDialog.setContentView(R.layout.dialog_gridview);
        gridDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = gridDialog.getWindow();
        TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_grid_title);
        GridView gridview = (GridView) window.findViewById(R.id.grid_arrays);
        dialogTitle.setText(title);
        // false hides the sample marker on every cell.
        gridview.setAdapter(new FrameAdapter(this, choices, false));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyChoice(position);
                gridDialog.dismiss();
            }
        });
        gridDialog.show();
    }

    /**
     * Lists the shape asset paths; a tap stores the position in MyApp.shapeIndex, where
     * refreshLensBlur reads it, and then rebuilds the composition.
     */
    private void showShapeDialog() {
        shapeDialog = new Dialog(this);
        shapeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        shapeDialog.setCanceledOnTouchOutside(false);
        shapeDialog.setContentView(R.layout.dialog_shape);
        shapeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GridView gridview = (GridView) shapeDialog.getWindow().findViewById(R.id.grid_shapes);
        gridview.setAdapter(new EffectAdapter(this, EffectAssets.shapePaths));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MyApp) getApplication()).shapeIndex = position;
                refreshLensBlur();
                shapeDialog.dismiss();
            }
        });
        shapeDialog.show();
    }

    /**
     * In mode 0 the position picks the sticker resource, which is decoded and added. In mode 1 it
     * indexes the 23 entries in effectFilters. The filter is applied to MyApp.selectedBitmap
     * rather than to the current preview, and the result becomes the new previewBitmap.
     */
    private void applyChoice(int choice) {

        switch (mode) {

            case 0:
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), EffectAssets.stickerResIds[choice]);
                addSticker(bmp);
                break;

            case 1:
                ((MyApp) getApplication()).previewBitmap = ColorFilterFactory.applyFilter(((MyApp) getApplication()).selectedBitmap,
                        effectFilters.get(choice));
                refreshLensBlur();
                break;

            default:
                break;

        }

    }

    /**
     * Loads the shape and overlay assets for the current MyApp.shapeIndex and runs both through
     * ImageUtils.resizeBitmap with 1080. It then scales previewBitmap to the overlay's size, blurs
     * background into the mask, and passes all four bitmaps to lensBlurView. It is called from
     * onCreate, from the shape dialog and from the effect choice.
     */
    private void refreshLensBlur() {
        int index = ((MyApp) getApplication()).shapeIndex;

        Bitmap shape = ImageUtils.resizeBitmap(ImageUtils.loadAssetBitmap(this, EffectAssets.shapePaths[index]), this,
                1080);
        Bitmap shapeOverlay = ImageUtils.resizeBitmap(ImageUtils.loadAssetBitmap(this, EffectAssets.shapeOverlayPaths[index]),
                this, 1080);
        // The sharp image takes the overlay's exact width and height, so these two layers share
        // one pixel size inside lensBlurView.
        Bitmap sharpImg = Bitmap.createScaledBitmap(((MyApp) getApplication()).previewBitmap, shapeOverlay.getWidth(),
                shapeOverlay.getHeight(), true);

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lensBlurView.setLayoutParams(layoutParams);

        // The mask comes from the unfiltered square background, so effects never alter the blurred
        // surround.
        blurMask = ImageUtils.blurBitmap(background, 1.0f, 80);
        lensBlurView.setImages(sharpImg, shape, shapeOverlay, blurMask);
        lensBlurView.setTransformation(true);

        addTouchLayer();
    }

    /**
     * Adds a transparent ImageView with FrameLayout's default MATCH_PARENT params; any touch on it
     * takes the selected sticker out of edit mode. Returning false leaves the event unconsumed by
     * this listener.
     */
    private void addTouchLayer() {
        ImageView touchLayer = new ImageView(this);
        container.addView(touchLayer);
        touchLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedSticker != null)
                    selectedSticker.setInEdit(false);
                return false;
            }
        });
    }

    /**
     * init runs only after the AdManager exists, and showAd depends on it in onClick.
     */
    private void initMenu() {
        menu = new AdManager(this, this);
        menu.init();
    }

    /**
     * Fills effectFilters with 23 filters at indices 0 to 22, matching the grid positions
     * applyChoice receives. It must run after effectFilters is created and before any effect can
     * be chosen.
     */
    public void loadFilters() {
        effectFilters.add(0, ColorFilterFactory.effect1());
        effectFilters.add(1, ColorFilterFactory.effect2());
        effectFilters.add(2, ColorFilterFactory.effect3());
        effectFilters.add(3, ColorFilterFactory.effect4());
        effectFilters.add(4, ColorFilterFactory.effect5());
        effectFilters.add(5, ColorFilterFactory.effect6());
        effectFilters.add(6, ColorFilterFactory.effect7());
        effectFilters.add(7, ColorFilterFactory.effect8());
        effectFilters.add(8, ColorFilterFactory.effect9());
        effectFilters.add(9, ColorFilterFactory.effect10());
        effectFilters.add(10, ColorFilterFactory.effect11());
        effectFilters.add(11, ColorFilterFactory.effect12());
        effectFilters.add(12, ColorFilterFactory.effect13());
        effectFilters.add(13, ColorFilterFactory.effect14());
        effectFilters.add(14, ColorFilterFactory.effect15());
        effectFilters.add(15, ColorFilterFactory.effect16());
        effectFilters.add(16, ColorFilterFactory.effect17());
        effectFilters.add(17, ColorFilterFactory.effect18());
        effectFilters.add(18, ColorFilterFactory.effect19());
        effectFilters.add(19, ColorFilterFactory.effect20());
        effectFilters.add(20, ColorFilterFactory.effect21());
        effectFilters.add(21, ColorFilterFactory.effect22());
        effectFilters.add(22, ColorFilterFactory.effect23());
    }

    /**
     * This is the single dispatch point for toolbar actions, called straight from onClick or later
     * back from AdManager. Effect and sticker set mode before opening the shared grid dialog.
     */
    @Override
    public void onMenuSelected(int action) {
        switch (action) {
            case effectAction:
                mode = 1;
                showGridDialog("Select Effect", EffectAssets.effectThumbResIds);
                break;

            case shapeAction:
                showShapeDialog();
                break;

            case doneAction:
                // The capture is taken with no sticker left in edit mode.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                ((MyApp) getApplication()).resultBitmap = ImageUtils.captureView(container);
                Intent saveShareIntent = new Intent(BlurEditingActivity.this, SaveShareActivity.class);
                startActivity(saveShareIntent);
                break;

            case textAction:
                Intent textcon = new Intent(BlurEditingActivity.this, TextAddDialogActivity.class);
                // onActivityResult matches request code 2 to decode the returned text image.
                startActivityForResult(textcon, 2);
                break;

            case stickerAction:
                mode = 0;
                showGridDialog("Select Sticker", EffectAssets.stickerResIds);
                break;

            default:
                break;
        }
    }

    /**
     * Wraps the bitmap in a StickerView with its own listener, places it over everything already
     * in container, records it, and selects it so it starts in edit mode.
     */
    public void addSticker(Bitmap bitmap) {
        final StickerView sv = new StickerView(this);
        sv.setBitmap(bitmap);
        sv.setOperationListener(new StickerListener(sv));
        container.addView(sv, layoutParams);
        stickers.add(sv);
        selectSticker(sv);
    }

    /**
     * Each sticker gets its own listener, which keeps that sticker so onRemove drops exactly that
     * view from both the list and the container.
     */
    class StickerListener implements StickerView.OperationListener {

        final StickerView sv;

        StickerListener(StickerView sv) {
            this.sv = sv;
        }

        @Override
        public void onRemove() {
            stickers.remove(sv);
            container.removeView(sv);
        }

        @Override
        public void onSelect(StickerView stickerView) {
            // Moves edit mode from the previous selection to the sticker that was tapped.
            selectedSticker.setInEdit(false);
            selectedSticker = stickerView;
            selectedSticker.setInEdit(true);
        }

        @Override
        public void queryIndex(StickerView stickerView) {
            stickers.indexOf(stickerView);
        }
    }

    /**
     * Request code 2 comes from the text screen. When it reports isSave, the image file at
     * ImagePath is decoded with decodeOptions and added as a sticker; other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean isSave;
        switch (requestCode) {
            case 2:
                // A return without a result intent adds nothing.
                isSave = intent != null && intent.getBooleanExtra("isSave", false);
                if (isSave) {
                    String path = intent.getStringExtra("ImagePath");
                    Bitmap bm = BitmapFactory.decodeFile(path, decodeOptions);
                    addSticker(bm);
                }
                break;

        }

    }

    // Every third click is routed through the ad manager, which calls back onMenuSelected.
    @Override
    public void onClick(View view) {
        // For example, clicks 1 and 2 run their actions at once, and click 3 goes through the ad
        // first; any button's click counts toward the total.
        switch (view.getId()) {
            case R.id.btn_template:
                clickCount++;
                if (clickCount % 3 == 0) {
                    menu.showAd(shapeAction);
                } else {
                    onMenuSelected(shapeAction);
                }

                break;

            case R.id.btn_effect:
                clickCount++;
                if (clickCount % 3 == 0) {
                    menu.showAd(effectAction);
                } else {
                    onMenuSelected(effectAction);
                }
                break;

            case R.id.btn_done:
                clickCount++;
                if (clickCount % 3 == 0) {
                    menu.showAd(doneAction);
                } else {
                    onMenuSelected(doneAction);
                }
                break;

            case R.id.btn_back:
                clickCount++;
                // Back still increments clickCount, which shifts which later click shows an ad,
                // and it always finishes at once.
                finish();
                break;

            case R.id.btn_text:
                clickCount++;
                if (clickCount % 3 == 0) {
                    menu.showAd(textAction);
                } else {
                    onMenuSelected(textAction);
                }
                break;

            case R.id.btn_stickers:
                clickCount++;
                if (clickCount % 3 == 0) {
                    menu.showAd(stickerAction);
                } else {
                    onMenuSelected(stickerAction);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editing);

        // These options are used only to decode the text images returned in onActivityResult.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // The filter list must be filled before any effect is picked, because applyChoice indexes
        // it directly.
        effectFactory = new ColorFilterFactory();
        effectFilters = new ArrayList<ColorMatrixColorFilter>();
        loadFilters();

        selectedShape = ((MyApp) getApplication()).shapeIndex;

        lensBlurView = (LensBlurImageView) findViewById(R.id.img_lens_blur);
        photoView = (ImageView) findViewById(R.id.img_photo);

        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_template).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        container = (FrameLayout) findViewById(R.id.rl_photo);
        containerParams = container.getLayoutParams();
        // Using the screen width for both sides makes the photo area a full-width square; for
        // example, a 1080-pixel-wide screen gives 1080 x 1080.
        containerParams.width = DisplayUtil.getScreenWidth(this);
        containerParams.height = DisplayUtil.getScreenWidth(this);
        container.setLayoutParams(containerParams);

        // A click on empty container space only ends sticker editing.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
            }
        });

        // The selected photo is scaled to the square container size without keeping its aspect
        // ratio; it also starts out as previewBitmap, so the first composition shows the
        // unfiltered photo.
        background = Bitmap.createScaledBitmap(((MyApp) getApplication()).selectedBitmap, DisplayUtil.getScreenWidth(this),
                DisplayUtil.getScreenWidth(this), true);
        ((MyApp) getApplication()).previewBitmap = background;

        stickers = new ArrayList<StickerView>();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        initMenu();
        // This must come last, since it reads lensBlurView, container, background and
        // previewBitmap, which are all set above.
        refreshLensBlur();
    }
}
