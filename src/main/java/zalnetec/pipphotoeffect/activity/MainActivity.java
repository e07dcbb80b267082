/*
 * Main screen of a photo effect app. Two buttons pick blur or color-splash mode, storage
 * permission is checked, a grid dialog picks a shape and the gallery supplies an image. The
 * decoded bitmap then goes to the crop screen through fields on the application object. Alongside
 * this, a promo client fills six ad slots and a rotating promotion banner from remote responses,
 * with images loaded by Picasso. The ad and promotion callbacks start two Handler jobs: a one-shot
 * icon refresh, and a banner rotation that reposts itself until onDestroy removes it.
 */
package zalnetec.pipphotoeffect.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.promo.client.PromoClient;
import com.promo.model.AdApp;
import com.promo.model.AdResponse;
import com.promo.model.FacebookPageInfo;
import com.promo.model.MoreApp;
import com.promo.model.Promotion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import zalnetec.pipphotoeffect.adapter.EffectAdapter;
import zalnetec.pipphotoeffect.helper.AdFilter;
import zalnetec.pipphotoeffect.helper.AdManager;
import zalnetec.pipphotoeffect.helper.AdManager.AdListener;
import zalnetec.pipphotoeffect.helper.ExitDialog;
import zalnetec.pipphotoeffect.helper.PrefsHelper;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;
import zalnetec.pipphotoeffect.utils.EffectAssets;
import zalnetec.pipphotoeffect.utils.ImageUtils;
import zalnetec.pipphotoeffect.utils.PermissionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends FragmentActivity implements OnClickListener, AdListener {

	/**
	 * Set from the gallery result and used only to decode the chosen image.
	 */
	Uri						selectedImageUri;

	TextView				iconText1, iconText2, iconText3, iconText4,
			iconText5, iconText6;
	ImageView				icon1, icon2, icon3, icon4, icon5, icon6;
	ImageView				iconImage;
	TextView				nameText;

	RelativeLayout			adLayout1, adLayout2, adLayout3, adLayout4,
			adLayout5, adLayout6;

	LinearLayout			adContainer;

	/**
	 * Ad entries from the last ad response after filtering and shuffling; slot N shows entry N, so
	 * list order decides placement.
	 */
	ArrayList<AdApp>	adItems;
	/**
	 * Stays null until promotions arrive; the banner tap checks for that, and rotation is only
	 * started once the list holds items.
	 */
	ArrayList<Promotion>	promoItems	= null;
	AdManager				adHelper;
	/**
	 * Index of the promotion shown in the banner; rotateRunnable keeps it below promoItems.size()
	 * with a modulo.
	 */
	int						currentIndex				= 0;
	/**
	 * Delay between banner rotations: 3000 ms at first, 10000 ms from the fifth rotation on.
	 */
	int						intervalMs					= 3000;
	/**
	 * Counts banner rotations; only its reaching 5 changes anything.
	 */
	int						cycleCount					= 0;
	/**
	 * Created while the activity is built on the main thread, so posted runnables run on the UI
	 * thread's looper.
	 */
	Handler					handler						= new Handler();
	/**
	 * Static, so the stored list outlives this activity instance and other classes can read it
	 * once the callback has set it.
	 */
	public static ArrayList<MoreApp>	moreApps			= null;
	public PromoClient	promoClient;
	RelativeLayout			rootLayout;
	/**
	 * Request code shared by both permission request paths and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int	REQUEST_STORAGE				= 3;

	public final int			shownFlag					= 1;
	public final int			hiddenFlag					= 0;

	/**
	 * Fills one ad slot from adItems[adItemIndex]: it starts an asynchronous icon load, sets the
	 * name and makes the slot open that app's store page. A slot whose index is past the end of
	 * adItems is left untouched.
	 */
	private void loadAdSlot(final ImageView icon,
			final TextView nameText, RelativeLayout adLayout,
			final int adItemIndex) {

		int maxAdIndex = 6;
		// Drawn anew on every call, so each slot shakes independently with a 1 in 6 chance; for
		// example, a draw of 3 shakes the fourth slot only if this call is for index 3.
		int randomIndex = random.nextInt(maxAdIndex);

		if (adItems.size() > adItemIndex) {

			String iconUri = "http://www.appstudio.example/APICall/GetImageData.aspx?ImageName="
					+ adItems.get(adItemIndex).getImageName() + "&Type=Exit";

			// The icon is replaced only when a non-null bitmap arrives; a failed load leaves the
			// previous icon in place.
			Picasso.with(this)
					.load(iconUri)
					.into(new Target() {

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap,
								Picasso.LoadedFrom from) {

							if (bitmap != null) {
								icon.setImageBitmap(ImageUtils.resizeBitmap(bitmap, MainActivity.this, 1080));
							}
						}
					});

			if (randomIndex == adItemIndex) {
				icon.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.shake));
			}

			nameText.setText(adItems.get(adItemIndex).getName());
			nameText.setSelected(true);
			// The slot index travels in the view tag so the listener can find the entry at click
			// time, reading adItems as it is then rather than when the slot was filled.
			adLayout.setTag(adItemIndex);
			adLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int aIndex = Integer.parseInt(v.getTag().toString());
					String appUrl = adItems.get(aIndex).getAppPackage();
					// The market scheme opens the store app; if no activity handles it, the web
					// store page is opened instead.
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + appUrl)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + appUrl)));
					}
				}
			});
		}
	}

	/**
	 * Sends the given text as the subject and this app's store link as the body, through a
	 * chooser.
	 */
	private void shareApp(String text) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
				+ this.getPackageName());
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(shareIntent, "send"));
	}

	private void bindViews() {

		icon1 = (ImageView) findViewById(R.id.img_icon_1);
		icon2 = (ImageView) findViewById(R.id.img_icon_2);
		icon3 = (ImageView) findViewById(R.id.img_icon_3);
		icon4 = (ImageView) findViewById(R.id.img_icon_4);
		icon5 = (ImageView) findViewById(R.id.img_icon_5);
		icon6 = (ImageView) findViewById(R.id.img_icon_6);

		adLayout1 = (RelativeLayout) findViewById(R.id.rl_ads_1);
		adLayout2 = (RelativeLayout) findViewById(R.id.rl_ads_2);
		adLayout3 = (RelativeLayout) findViewById(R.id.rl_ads_3);
		adLayout4 = (RelativeLayout) findViewById(R.id.rl_ads_4);
		adLayout5 = (RelativeLayout) findViewById(R.id.rl_ads_5);
		adLayout6 = (RelativeLayout) findViewById(R.id.rl_ads_6);

		iconText1 = (TextView) findViewById(R.id.txt_icon_1);
		iconText2 = (TextView) findViewById(R.id.txt_icon_2);
		iconText3 = (TextView) findViewById(R.id.txt_icon_3);
		iconText4 = (TextView) findViewById(R.id.txt_icon_4);
		iconText5 = (TextView) findViewById(R.id.txt_icon_5);
		iconText6 = (TextView) findViewById(R.id.txt_icon_6);

		// Each MainActivity has its own client, bound to its listener.
		promoClient = new PromoClient(this, new PromoClient.Listener() {

			@Override
			public void onError(String message) {

			}

			@Override
			public void onAdsLoaded(String strAppCampId, AdResponse objJsonAdModel,
					String strJson) {

				if (objJsonAdModel != null) {
					adItems = objJsonAdModel.getApps();

					if (adItems != null && adItems.size() > 0) {
						findViewById(R.id.ll_main_screen_ads)
								.setVisibility(View.VISIBLE);
						// Filtering runs after the ad row is made visible; the time-seeded shuffle
						// then varies which app lands in which slot from one load to the next.
						adItems = AdFilter.filter(MainActivity.this, adItems);
						long seed = System.nanoTime();
						Collections.shuffle(adItems, new Random(seed));
						refreshAdIcons();
						// One refresh 10 s later reloads the icons and rolls new shake picks over
						// the same order.
						handler.postDelayed(adRefreshRunnable, 10000);
					}
				}
			}

			@Override
			public void onRawResponse(String strAppCampId, String strJson) {

			}

			@Override
			public void onPageInfoLoaded(String strAppCampId,
					ArrayList<FacebookPageInfo> listFacebookPageInfo) {

				PrefsHelper photoEffectPrefs = PrefsHelper
						.getInstance(MainActivity.this);
				// Only the first entry is read: status "0" turns the flag off, and any other value
				// turns it on.
				if (listFacebookPageInfo.get(0).getStatus().equals("0")) {
					photoEffectPrefs.setEnabled(false);
				} else {
					photoEffectPrefs.setEnabled(true);
				}
			}

			@Override
			public void onPromotionsLoaded(String strAppCampId,
					ArrayList<Promotion> listPromotionDetails) {
				promoItems = listPromotionDetails;
				if (promoItems != null && promoItems.size() > 0) {
					// Starts the banner at a random promotion; the first rotation comes after
					// intervalMs (3000 ms) and advances from there.
					currentIndex = random.nextInt(promoItems.size());
					rotateHandler.postDelayed(rotateRunnable, intervalMs);
				}
			}

			@Override
			public void onMoreAppsLoaded(String strAppCampId, ArrayList<MoreApp> listMoreApp,
					String strJson) {
				moreApps = listMoreApp;
			}

			@Override
			public void onConnectivityChecked(boolean isInternetAvai) {

			}
		});

		// Three loads use the app id and the group campaign uses its own id; every result arrives
		// through the listener above.
		promoClient.loadAds(getResources().getString(R.string.las_app_id));
		promoClient.loadPromotions(getResources().getString(R.string.las_app_id));
		promoClient.loadMoreApps(getResources().getString(R.string.las_app_id));
		promoClient
				.loadGroupCampaign(getResources().getString(R.string.las_groupcamp_id));
	}

	/**
	 * Slots 1 to 6 map to list indices 0 to 5; with 4 ads, slots 5 and 6 keep whatever they showed
	 * before.
	 */
	private void refreshAdIcons() {

		loadAdSlot(icon1, iconText1, adLayout1, 0);
		loadAdSlot(icon2, iconText2, adLayout2, 1);
		loadAdSlot(icon3, iconText3, adLayout3, 2);
		loadAdSlot(icon4, iconText4, adLayout4, 3);
		loadAdSlot(icon5, iconText5, adLayout5, 4);
		loadAdSlot(icon6, iconText6, adLayout6, 5);
	}

	/**
	 * Shows promoItems[currentIndex]: it loads the image into the banner and changes the name only
	 * when it differs from the current text. Callers must make sure promoItems holds items.
	 */
	private void updateHeaderImage() {

		String bannerImageUri = "http://www.appstudio.example/APICall/GetImageData.aspx?ImageName="
				+ promoItems.get(currentIndex).getImageName() + "&Type=Exit";

		Picasso.with(this)
				.load(bannerImageUri)
				.into(new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							Picasso.LoadedFrom loadedFrom) {

						if (bitmap != null) {
							// Passes 2160 where the ad icons pass 1080.
							iconImage.setImageBitmap(ImageUtils.resizeBitmap(bitmap, MainActivity.this, 2160));
						}
					}
				});

		if (!nameText.getText().toString()
				.equals(promoItems.get(currentIndex).getName())) {

			nameText.setText(promoItems.get(currentIndex).getName());
			nameText.setSelected(true);
		}
	}

	/**
	 * Runs once per post: it refreshes the icons if any ads exist, then removes any other pending
	 * copy of itself from the handler.
	 */
	Runnable		adRefreshRunnable	= new Runnable() {
											@Override
											public void run() {
												if (adItems != null
														&& adItems.size() > 0) {
													refreshAdIcons();
												}
												handler.removeCallbacks(adRefreshRunnable);
											}
										};
	Random			random				= new Random();
	Handler			rotateHandler		= new Handler();
	/**
	 * Each run bumps cycleCount, advances currentIndex with wrap-around and updates the banner,
	 * then reposts itself, so it loops until onDestroy removes it. Example with 3 promotions at
	 * index 2: the next index is (2+1) % 3 = 0.
	 */
	final Runnable	rotateRunnable		= new Runnable() {
											public void run() {
												if (promoItems.size() > 0) {
													cycleCount++;
													// After the fifth rotation the delay rises from 3000
													// to 10000 ms; it stays there because cycleCount
													// only grows past 5.
													if (cycleCount == 5) {
														intervalMs = 10000;
													}
													currentIndex = (currentIndex + 1) % promoItems.size();
													updateHeaderImage();
												}
												rotateHandler.postDelayed(
														this, intervalMs);
											}
										};

	/**
	 * Sets up the rate dialog: eligible from install day 0 after 2 launches, reminding after 2
	 * days, with no later button. The positive button opens this app's store page.
	 */
	private void initAds() {

		AppRate.with(this).setInstallDays(0).setLaunchTimes(2).setRemindInterval(2)
				.setShowLaterButton(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int button) {
						if (button == DialogInterface.BUTTON_POSITIVE) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ getPackageName())));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName())));
							}
						}
					}
				}).monitor();

		AppRate.showRateDialogIfMeetsConditions(this);
	}

	private void requestStoragePermission() {

		// The rationale path shows an indefinite snackbar whose OK button makes the request;
		// otherwise the request is made at once. Both paths end in onRequestPermissionsResult.
		if (shouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE)
				|| shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			Snackbar.make(rootLayout,
							R.string.permission_contacts_rationale,
							Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok,
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									MainActivity.this
											.requestPermissions(
													PermissionUtil.STORAGE_PERMISSIONS,
													REQUEST_STORAGE);
								}
							}).show();
		} else {

			requestPermissions(
					PermissionUtil.STORAGE_PERMISSIONS,
					REQUEST_STORAGE);
		}
	}

	/**
	 * AdListener callback: index 0 sets blur mode, 1 clears it and any other index does nothing.
	 * Either mode needs both storage permissions before the shape dialog opens; otherwise a
	 * request is made and the dialog opens once permission is granted.
	 */
	@Override
	public void onEffectChosen(int index) {

		switch (index) {

			case 0:
				((MyApp) getApplication()).blurMode = true;
				if (checkSelfPermission(
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					showShapeDialog();
				} else {
					requestStoragePermission();
				}
				break;

			case 1:
				((MyApp) getApplication()).blurMode = false;
				if (checkSelfPermission(
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					showShapeDialog();
				} else {
					requestStoragePermission();
				}

				break;

		}
	}

	/**
	 * Request code 1 is the one onActivityResult matches.
	 */
	private void pickImage() {

		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Select File"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == 1) {

				// The decoded bitmap reaches the crop screen through the shared selectedBitmap
				// field, not through intent extras.
				selectedImageUri = data.getData();
				// Decoding runs on the UI thread.
				Bitmap bitmapImage = loadBitmapFromUri(selectedImageUri, this);
				((MyApp) getApplication()).selectedBitmap = bitmapImage;
				openCropActivity();
			}
		}
	}

	private void openCropActivity() {

		Intent intent = new Intent(MainActivity.this, CropPicActivity.class);
		startActivity(intent);
	}

	/**
	 * First tries to resolve the URI to a file path through the DATA column and decode the file.
	 * Any exception, such as a URI with no such column, falls back to reading the URI through the
	 * content resolver.
	 */
	public Bitmap loadBitmapFromUri(Uri uri, Activity activity) {

		Bitmap bm = null;
		try {
			String[] filePath = {MediaStore.Images.Media.DATA};
			// managedQuery ties the cursor's lifecycle to the activity.
			Cursor cursor = activity.managedQuery(uri, filePath, null, null,
					null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePath[0]);
			// Reads only the first row, since one URI names one image.
			cursor.moveToFirst();
			String selectedImagePath = cursor.getString(columnIndex);
			bm = BitmapFactory.decodeFile(selectedImagePath,
					new BitmapFactory.Options());
		} catch (Exception e) {
			// No file path for this URI; read it through the content resolver instead
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				// decodeStream returns null for data it cannot decode, and that null is returned
				// as is.
				bm = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		// Null when both paths fail.
		return bm;
	}

	@Override
	protected void onDestroy() {

		// Stops the self-reposting banner loop, which would otherwise keep running after the
		// activity is gone.
		rotateHandler.removeCallbacks(rotateRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back opens the exit dialog with the current promotions, possibly null, rather than
		// finishing the activity directly.
		new ExitDialog(this, this, promoItems).show();
	}

	@Override
	public void onClick(View v) {

		// Both effect buttons go through adHelper with 0 or 1, the same indices onEffectChosen
		// handles.
		switch (v.getId()) {

			case R.id.btn_blur_photo:
				adHelper.requestEffect(0);
				break;

			case R.id.btn_color_splash:
				adHelper.requestEffect(1);
				break;

			case R.id.btn_setting:
				final PopupMenu popup = new PopupMenu(
						getApplicationContext(), v);
				popup.getMenuInflater().inflate(R.menu.pop_up_menu,
						popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.rate:
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ getPackageName())));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ getPackageName())));
								}
								break;

							case R.id.share:
								shareApp("Let's try : ");
								break;

							case R.id.privacypolicy:
								Intent privacyActivity = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://appstudio.example/privacy.html"));
								startActivity(privacyActivity);
								break;
						}
						// Returning false reports the item as not consumed.
						return false;
					}
				});
				popup.show();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Removing the title must come before setContentView, because the platform rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_blur_photo).setOnClickListener(this);
		findViewById(R.id.btn_color_splash).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_main);

		// The rate dialog and native ad are set up before the banner views are bound.
		initAds();
		initNativeAd();

		adContainer = (LinearLayout) findViewById(R.id.rl_btn_ads);
		iconImage = (ImageView) findViewById(R.id.img_icon);
		nameText = (TextView) findViewById(R.id.txt_name);

		adContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap before promotions load, or when none came, does nothing.
				if (promoItems == null || promoItems.isEmpty()) {
					return;
				}
				// Records the click for the promotion on screen under the "Exit" label, then opens
				// its store page.
				String promotionId = promoItems.get(currentIndex).getId();
				promoClient
						.trackClick(getResources().getString(
								R.string.las_app_id), promotionId, "Exit");

				String packageName = promoItems.get(currentIndex).getAppPackage();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ packageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ packageName)));
				}
			}
		});

		// Runs last, so the banner views above are bound before any promo callback can use them.
		bindViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// On grant the shape dialog opens right away, continuing the flow started in
		// onEffectChosen; on denial only a snackbar is shown.
		if (requestCode == REQUEST_STORAGE) {
			if (PermissionUtil.verifyPermissions(grantResults)) {
				Snackbar.make(rootLayout,
								R.string.permision_available_contacts,
								Snackbar.LENGTH_SHORT).show();
				showShapeDialog();
			} else {
				Snackbar.make(rootLayout,
								R.string.permissions_not_granted,
								Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Kept in a field so the item click listener can dismiss it.
	 */
	Dialog	shapeDialog;

	private void showShapeDialog() {

		shapeDialog = new Dialog(MainActivity.this);
		// requestFeature must come before setContentView on the dialog's window.
		shapeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		shapeDialog.setCanceledOnTouchOutside(false);
		shapeDialog.setContentView(R.layout.dialog_shape);
		// A transparent window background removes the default dialog frame around the layout.
		shapeDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		GridView grid = (GridView) shapeDialog.getWindow().findViewById(
				R.id.grid_shapes);
		grid.setAdapter(new EffectAdapter(MainActivity.this,
				EffectAssets.shapePaths));
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				((MyApp) getApplication()).shapeIndex = position;
				// The tapped position has just become the shape index read by later screens; the
				// gallery opens next and the dialog closes.
				pickImage();
				shapeDialog.dismiss();
			}
		});

		shapeDialog.show();
	}

	private void initNativeAd() {

		// Passes this activity both as the context and as the AdListener.
		adHelper = new AdManager(this, this);
		LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		adHelper.attachNativeAd(null, nativeAdContainer);
		adHelper.loadNativeAd();
	}

}
