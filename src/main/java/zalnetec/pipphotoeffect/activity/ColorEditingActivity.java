/*
 * Edits one photo inside a square, screen-wide container. onCreate scales the application's
 * selectedBitmap to the screen width, blurs a copy once, and updateBlurView passes these, with a
 * shape mask and overlay, to the lens blur view. Toolbar clicks go through onClick, which sends
 * every third counted click to the ad manager and otherwise calls onMenuSelected directly.
 * onMenuSelected opens a sticker or effect grid, the shape dialog or the text activity, or
 * captures the container for saving. editMode is set before a grid opens and tells applySelection
 * whether a pick adds a sticker or applies a color filter. The shapeIndex, selectedBitmap,
 * previewBitmap and resultBitmap fields on the application object carry state between screens.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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

/**
 * onMenuSelected is the AdManager.AdListener callback, since OnClickListener declares only
 * onClick; onClick also calls it directly on clicks that show no ad.
 */
public class ColorEditingActivity extends Activity implements OnClickListener, AdManager.AdListener {

	/*********************************************************************************************/
	/* MEMBERS */
	/*********************************************************************************************/
	/**
	 * UI hierarchy management
	 */
	FrameLayout photoContainer;
	ImageView photoView;
	/**
	 * This one params object, MATCH_PARENT in both directions, is reused for each sticker added,
	 * so every sticker view spans the whole photo container.
	 */
	RelativeLayout.LayoutParams stickerLayoutParams;
	HorizontalScrollView mainButtonsScroll;
	ImageView splashButton;

	// Dialogs
	Dialog gridDialog, shapeDialog;

	/**
	 * Lens blur view
	 */
	LensBlurImageView lensBlurView;

	/**
	 * Toolbar manager
	 */
	AdManager toolbarController;


	/**
	 * Copied from the application's shapeIndex in onCreate; updateBlurView and the shape dialog
	 * read and write the application field.
	 */
	int selectedShapeIndex = 0;
	/**
	 * The selected bitmap scaled to a square with the screen width as its side; it is the source
	 * of the blurred copy and the first preview.
	 */
	Bitmap scaledPhoto;
	
	/**
	 * Image transforming
	 */
	BitmapFactory.Options decodeOptions;
	/**
	 * Built once in onCreate from scaledPhoto. Effects replace previewBitmap but never this, so
	 * the blurred layer keeps the unfiltered photo.
	 */
	Bitmap blurredPhoto;
	/**
	 * When true, the sharp preview goes first and the blurred photo last in setImages; when false
	 * the two swap places. The splash button flips it.
	 */
	boolean colorSplashEnabled =true;
	
	/**
	 * Width and height are both set to the screen width in onCreate, which keeps the container
	 * square like scaledPhoto.
	 */
	ViewGroup.LayoutParams containerLayoutParams;

	
	/**
	 * Editing mode
	 */
	
	int editMode=0;
	
	

	
	/**
	 * Stickers
	 */
	private ArrayList<StickerView> stickers;
	/**
	 * The selected sticker.
	 */
	private StickerView selectedSticker;
	
	/***********************************************************************
	 * For effect
	 ***********************************************************************/
	ColorFilterFactory effectFactory;
	/**
	 * Index-aligned with the effect grid: grid position n reads colorFilters.get(n) in
	 * applySelection.
	 */
	ArrayList<ColorMatrixColorFilter> colorFilters;
	ProgressDialog progressDialog;
	/*********************************************************************************************/
	/* ACTIVITY CALLBACKS */
	/*********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_color_edit);

		// Options for image decoding
		decodeOptions = new BitmapFactory.Options();
		// These options are used only when decoding the text image file returned to
		// onActivityResult.
		decodeOptions.inPurgeable = true;
		progressDialog = new ProgressDialog(ColorEditingActivity.this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		
		effectFactory = new ColorFilterFactory();
		colorFilters = new ArrayList<ColorMatrixColorFilter>();
		// Needs effectFactory and colorFilters, which are both created just above.
		populateFilters();
		
		selectedShapeIndex = ((MyApp) getApplication()).shapeIndex;

		lensBlurView = (LensBlurImageView) findViewById(R.id.img_lens_blur);
		photoView = (ImageView) findViewById(R.id.img_photo);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_template).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_stickers).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		mainButtonsScroll = (HorizontalScrollView) findViewById(R.id.scroll_main_btns);
		splashButton = (ImageView)findViewById(R.id.btn_color_splash);
		splashButton.setOnClickListener(this);

		
		
		photoContainer = (FrameLayout) findViewById(R.id.rl_photo);
		containerLayoutParams =photoContainer.getLayoutParams();
		containerLayoutParams.width= DisplayUtil.getScreenWidth(this);
		containerLayoutParams.height=DisplayUtil.getScreenWidth(this);
		photoContainer.setLayoutParams(containerLayoutParams);
		// A tap on empty container space ends edit mode on the selected sticker.
		photoContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedSticker != null) {
					selectedSticker.setInEdit(false);
				}
			}
		});
		// selectedBitmap must be set on the application before this screen starts. Aspect ratio is
		// not kept: on a 1080-pixel-wide screen, a 1200x800 photo becomes 1080x1080.
		scaledPhoto = Bitmap.createScaledBitmap(((MyApp) getApplication()).selectedBitmap, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenWidth(this), true);
		// Computed only once here; every later redraw reuses this bitmap.
		blurredPhoto = ImageUtils.blurBitmap(scaledPhoto, 1.0f, 80);
		((MyApp) getApplication()).previewBitmap = scaledPhoto;
		// Empty stickers array
		stickers = new ArrayList<StickerView>();
		stickerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// updateBlurView runs last because it needs lensBlurView, photoContainer and the
		// application's previewBitmap, which are all set above.
		initToolbarController();
		updateBlurView();
	}
	
	/***********************************************************************
	 * For stickers
	 ***********************************************************************/
	private void selectSticker(StickerView newSticker) {
		// Clearing the previous sticker first keeps at most one sticker in edit state.
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}
		selectedSticker = newSticker;
		selectedSticker.setInEdit(true);
	}

	/**
	 * Each sticker gets its own listener holding the sticker it was made for, so onRemove takes
	 * out exactly that view.
	 */
	class StickerOperationListener implements StickerView.OperationListener {
		final StickerView sticker;

		StickerOperationListener(StickerView sticker) {
			this.sticker = sticker;
		}

		@Override
		public void onRemove() {
			// The sticker is removed from both the list and the container, which keeps the two in
			// step.
			stickers.remove(sticker);
			photoContainer.removeView(sticker);
		}

		@Override
		public void onSelect(StickerView sticker) {
			// The parameter shadows the field here. selectedSticker is non-null at this point
			// because addSticker selects each sticker it creates.
			selectedSticker.setInEdit(false);
			selectedSticker = sticker;
			selectedSticker.setInEdit(true);
		}

		@Override
		public void queryIndex(StickerView sticker) {
			stickers.indexOf(sticker);
		}

	}


	/**********************************************************************************
	 * Dialogs
	 **********************************************************************************/
	private void showGridDialog(String data, final int[] ids) {
		// A new dialog is built on every call. The title and the ids array differ between the
		// sticker and effect grids.
		gridDialog = new Dialog(this);
		// requestFeature has to run before setContentView on the dialog's window.
		gridDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		gridDialog.setCanceledOnTouchOutside(false);
		gridDialog.setContentView(R.layout.dialog_gridview);
		gridDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Window window = gridDialog.getWindow();
		TextView title = (TextView) window.findViewById(R.id.dialog_grid_title);
		GridView array_grid = (GridView) window.findViewById(R.id.grid_arrays);
		
		title.setText(data);
		array_grid.setAdapter(new FrameAdapter(this, ids, false));
		
		array_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position means different things depending on editMode, so editMode must be
				// set before the dialog is shown, as onMenuSelected does.
				applySelection(position);
				gridDialog.dismiss();
			}
		});
		
		gridDialog.show();
	}
	/**********************************************************************************
	 * Dialogs
	 **********************************************************************************/
	private void showShapeDialog() {
		shapeDialog = new Dialog(this);
		shapeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		shapeDialog.setCanceledOnTouchOutside(false);
		shapeDialog.setContentView(R.layout.dialog_shape);
		shapeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Window window = shapeDialog.getWindow();
		GridView array_grid = (GridView) window.findViewById(R.id.grid_shapes);
		
		// Grid positions index shapePaths. updateBlurView uses the same index for
		// shapeOverlayPaths, so both arrays need the same order and length.
		array_grid.setAdapter(new EffectAdapter(this, EffectAssets.shapePaths));
		
		array_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MyApp) getApplication()).shapeIndex=position;
				// Redraws with the newly stored shapeIndex before the dialog closes.
				updateBlurView();
				shapeDialog.dismiss();
			}
		});
		
		shapeDialog.show();
	}
	
	private void applySelection(int position) {
		switch (editMode) {
		case 0:
			
			// The position indexes the same stickerResIds array that supplied the grid's ids, so
			// it stays in range.
			addSticker(BitmapFactory.decodeResource(this.getResources(), EffectAssets.stickerResIds[position]));
			break;
		
		// The filter is applied to the full-size selectedBitmap, not to the last preview, so
		// effects do not stack: picking effect 3 and then effect 5 shows only effect 5.
		case 1:
			((MyApp) getApplication()).previewBitmap = effectFactory.applyFilter(((MyApp) getApplication()).selectedBitmap, colorFilters.get(position));
			updateBlurView();
			break;

		default:
			break;
		}
		
	}
	/***********************************************************
	 * Redraws the lens blur view with the current shape and preview
	 **************************************************************/
	private void updateBlurView(){
		// Read from the application each time, so a change made in the shape dialog takes effect
		// on the next redraw.
		int shapeIndex=((MyApp) getApplication()).shapeIndex;
		
		Bitmap shapeMask = ImageUtils.resizeBitmap(ImageUtils.loadAssetBitmap(this,EffectAssets.shapePaths[shapeIndex]),this,1080);
		Bitmap shapeOverlay = ImageUtils.resizeBitmap(ImageUtils.loadAssetBitmap(this, EffectAssets.shapeOverlayPaths[shapeIndex]),this, 1080);
		// The preview is rescaled to the overlay's width and height, whatever size the filtered or
		// screen-scaled bitmap had.
		Bitmap preview = Bitmap.createScaledBitmap(((MyApp) getApplication()).previewBitmap,shapeOverlay.getWidth(),shapeOverlay.getHeight(),true);
		// The lens view's layout params are reset to WRAP_CONTENT on each redraw.
		LayoutParams para=new LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		lensBlurView.setLayoutParams(para);
		
		// colorSplashEnabled only swaps the first and last bitmaps; the mask and overlay keep
		// their places.
		if(colorSplashEnabled){
			lensBlurView.setImages(preview,shapeMask,shapeOverlay, blurredPhoto);	
		}
		else {
			lensBlurView.setImages(blurredPhoto,shapeMask,shapeOverlay, preview);
		}
		
	
		lensBlurView.setTransformation(true);
		// Each redraw adds one more overlay view above the lens view.
		addTouchOverlay();
	}
	
	/**
	 * Adds an empty ImageView to the container whose touch listener ends sticker editing.
	 * Returning false means the listener does not consume the touch.
	 */
	private void addTouchOverlay(){
		ImageView iv = new ImageView(this);
		photoContainer.addView(iv);
		iv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selectedSticker != null) {
					selectedSticker.setInEdit(false);
				}
				return false;
			}
		});
	}

	/**********************************************************
	 * Toolbar initialization
	 *********************************************************/
	private void initToolbarController() {
		// The activity is passed both as the context and as the AdListener that gets the action id
		// back.
		toolbarController = new AdManager(ColorEditingActivity.this, this);
		toolbarController.init();
		
	}
	
	/**
	 * Filters are added in index order so that grid position n picks effect(n+1); the effect
	 * grid's ids must stay in the same order and count, 23 here.
	 */
	public void populateFilters() {
		colorFilters.add(0, effectFactory.effect1());
		colorFilters.add(1, effectFactory.effect2());
		colorFilters.add(2, effectFactory.effect3());
		colorFilters.add(3, effectFactory.effect4());
		colorFilters.add(4, effectFactory.effect5());
		colorFilters.add(5, effectFactory.effect6());
		colorFilters.add(6, effectFactory.effect7());
		colorFilters.add(7, effectFactory.effect8());
		colorFilters.add(8, effectFactory.effect9());
		colorFilters.add(9, effectFactory.effect10());
		colorFilters.add(10, effectFactory.effect11());
		colorFilters.add(11, effectFactory.effect12());	
		colorFilters.add(12, effectFactory.effect13());	
		colorFilters.add(13, effectFactory.effect14());	
		colorFilters.add(14, effectFactory.effect15());	
		colorFilters.add(15, effectFactory.effect16());	
		colorFilters.add(16, effectFactory.effect17());	
		colorFilters.add(17, effectFactory.effect18());	
		colorFilters.add(18, effectFactory.effect19());	
		colorFilters.add(19, effectFactory.effect20());	
		colorFilters.add(20, effectFactory.effect21());	
		colorFilters.add(21, effectFactory.effect22());	
		// Indices run from 0 to 22, so colorFilters.get(position) works only for effect grid
		// positions 0 to 22.
		colorFilters.add(22, effectFactory.effect23());	
		}

	
	/**
	 * Toolbar actions
	 */
	// Counts toolbar clicks; every third one is routed through the ad manager
	int clickCount=0;
	/**
	 * These ids are passed through the ad manager and back into onMenuSelected, so they must stay
	 * distinct.
	 */
	public final int actionEffect =1;
	/**
	 * These ids must stay final with constant initializers, because the case labels in
	 * onMenuSelected need compile-time constants.
	 */
	public final int actionTemplate=2;
	public final int actionText=3;
	public final int actionDone=4;
	public final int actionStickers =5;
	
	@Override
	public void onMenuSelected(int id) {
		// Reached from onClick directly or from the ad manager with one of the action ids.
		switch (id) {
		
		case actionEffect://Select effect
			// editMode 1 makes applySelection treat the grid pick as a filter index.
			editMode=1;
			showGridDialog("Select Effect", EffectAssets.effectThumbResIds);
			break;

		

		case actionTemplate:
			showShapeDialog();
			break;

		case actionText:
			Intent i = new Intent(ColorEditingActivity.this, TextAddDialogActivity.class);
			// Request code 2 is the one onActivityResult checks for the returned text image.
			startActivityForResult(i, 2);
			break;

		case actionDone:
			// Sticker edit mode is ended before the container is captured into resultBitmap.
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
			}
			((MyApp) getApplication()).resultBitmap = ImageUtils.captureView(photoContainer);
			startActivity(new Intent(ColorEditingActivity.this, SaveShareActivity.class));
			break;

		case actionStickers:
			// editMode 0 makes applySelection treat the grid pick as a sticker resource index.
			editMode=0;
			showGridDialog("Select Sticker", EffectAssets.stickerResIds);
			break;
		}
	}
	/**
	 * Adds a sticker view showing the given bitmap to the photo container
	 * 
	 * @param bitmap
	 */
	public void addSticker(Bitmap bitmap) {
		// The listener is attached before the view is added. The view then goes into the container
		// and the list, and is finally selected, which sets selectedSticker for later onSelect
		// calls.
		StickerView stickerView = new StickerView(this);
		stickerView.setBitmap(bitmap);
		stickerView.setOperationListener(new StickerOperationListener(stickerView));
		photoContainer.addView(stickerView, stickerLayoutParams);
		stickers.add(stickerView);
		selectSticker(stickerView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the text activity, started with request code 2, are handled here.
		if (requestCode == 2) {
			// Only a result flagged isSave carries an image path; a cancelled return with no
			// intent adds nothing.
			if (data != null && data.getBooleanExtra("isSave", false)) {
				String path = data.getStringExtra("ImagePath");
				addSticker(BitmapFactory.decodeFile(path, decodeOptions));
			}
		}
	}

	/*********************************************************************************************/
	/* OVERRIDINGS */
	/*********************************************************************************************/

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			clickCount++;
			finish();
			break;

		case R.id.btn_left:
			// Moves the toolbar 100 pixels left; HorizontalScrollView.scrollTo clamps to the
			// scrollable range, so the value never goes below zero.
			mainButtonsScroll.scrollTo(mainButtonsScroll.getScrollX() - 100, mainButtonsScroll.getScrollY());
			break;

		case R.id.btn_template:
			clickCount++;
			// clickCount is shared by the back, template, effect, text, stickers and done buttons.
			// For example, effect, then stickers, then template brings it to 3, so template goes
			// to showAd instead of straight to onMenuSelected.
			if (clickCount%3==0) {
				toolbarController.showAd(actionTemplate);
			} else {
				onMenuSelected(actionTemplate);
			}
			break;
		case R.id.btn_color_splash:
			
			// Each branch flips the flag, swaps the button icon and redraws, so the image layers
			// and the icon change together.
			if(colorSplashEnabled){
				colorSplashEnabled=false;
				splashButton.setImageResource(R.drawable.splash_selected);
				updateBlurView();
			}
			else {
				colorSplashEnabled=true;
				splashButton.setImageResource(R.drawable.splash_deselected);
				updateBlurView();
			}
						
			break;
		case R.id.btn_effect:
			clickCount++;
			if (clickCount%3==0) {
				
				toolbarController.showAd(actionEffect);
			} else {
				onMenuSelected(actionEffect);
			}
			break;

		case R.id.btn_text:
			clickCount++;
			if (clickCount%3==0) {
				toolbarController.showAd(actionText);
			} else {
				onMenuSelected(actionText);
			}
			break;

		case R.id.btn_stickers:
			clickCount++;
			if (clickCount%3==0) {
				toolbarController.showAd(actionStickers);
			} else {
				onMenuSelected(actionStickers);
			}
			break;

		case R.id.btn_done:
			clickCount++;
			if (clickCount%3==0) {
				toolbarController.showAd(actionDone);
			} else {
				onMenuSelected(actionDone);
			}
			break;
			
		case R.id.btn_right:
			mainButtonsScroll.scrollTo(mainButtonsScroll.getScrollX() + 100, mainButtonsScroll.getScrollY());
			break;

		}
	}
}
