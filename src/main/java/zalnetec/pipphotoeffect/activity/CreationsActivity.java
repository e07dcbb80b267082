/*
 * Shows the images saved in the app's folder under the public Pictures directory in a ViewPager,
 * newest first, with share and delete actions in the options menu. onCreate sets up the action bar
 * and pager, then loadImagePaths lists and sorts the files and showPager binds them; if none are
 * found, the activity finishes. A delete removes the current file, stores its index and repeats
 * both steps, so the list and adapter are rebuilt, not edited in place. The page change callbacks
 * do nothing.
 */
package zalnetec.pipphotoeffect.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import zalnetec.pipphotoeffect.adapter.ImagePagerAdapter;
import zalnetec.pipphotoeffect.utils.AppInitializer;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CreationsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private List<String> imagePaths = null;
	private int currentIndex = 0;
	ViewPager viewPager = null;
	/**
	 * Directories sort before files, and each group is ordered by lastModified, newest first. A
	 * folder and two files modified at 5 and 9 come out as folder, file 9, file 5.
	 */
	Comparator<? super File> fileComparator = new Comparator<File>() {

		@Override
		public int compare(File f1, File f2) {
			return compareByModifiedDesc(f1, f2);
		}

		public int compareByModifiedDesc(File f1, File f2) {
			if (f1.isDirectory()) {
				if (f2.isDirectory()) {
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
				return -1;
			} else if (f2.isDirectory()) {
				return 1;
			}
			return Long.compare(f2.lastModified(), f1.lastModified());
		}
	};

	private void shareImage(String subject) {

		// Guards against sharing before any paths are loaded, or when none were found.
		if (imagePaths == null || imagePaths.size() <= 0) {
			Toast.makeText(CreationsActivity.this, "Image is not available.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The pager item index is valid in imagePaths because showPager builds the adapter from
		// this same list.
		String imgPath = imagePaths.get(viewPager.getCurrentItem());

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		share.setType("image/jpeg");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "send"));
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CreationsActivity.this);
		builder.setTitle("Delete??");
		builder.setMessage("Are you sure to delete?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (imagePaths == null || imagePaths.size() <= 0) {
							Toast.makeText(CreationsActivity.this,
									"Image is not available.", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						File delete = new File(imagePaths.get(viewPager
								.getCurrentItem()));
						// The index is stored before reloading, so showPager reopens near the same
						// spot. Deleting the last of 3 images stores 2, and ViewPager clamps that
						// to 1.
						currentIndex = viewPager.getCurrentItem();
						if (delete.exists()) {

							delete.delete();

							loadImagePaths();
							// If the delete left the folder empty, showPager shows a toast and
							// finishes the activity.
							showPager();

						}
					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns Pictures/<app_name>/, creating it if missing, and returns the File whether or not
	 * mkdirs succeeded.
	 */
	public static File getSaveDirectory(Context context) {
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();

		String name = context.getResources().getString(R.string.app_name);

		File saveDirectory = new File(path + "/" + name + "/");
		saveDirectory.mkdirs();
		if (saveDirectory.exists()) {

		}

		return saveDirectory;
	}

	@Override
	public void onPageSelected(int value) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int value) {

	}

	public void initToolbar() {
		
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_1)));
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(Html.fromHtml("<font color=\"#2a2a29\">"
				+ getString(R.string.app_name) + "</font>"));
		// viewPager is looked up here, so initToolbar must run before showPager, shareImage or
		// confirmDelete use it.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);

	}

	public void loadImagePaths() {

		// A fresh list is built on each call. If listing or sorting throws, the exception is
		// swallowed and the list stays empty or partly filled.
		imagePaths = new ArrayList<String>();
		try {

			File storageDir = getSaveDirectory(this);
			if (storageDir != null) {
				File[] allFiles = storageDir.listFiles();
				Arrays.sort(allFiles, fileComparator);
				for (File myFile : allFiles) {

					// Directories are sorted in with the files but are never added as pages.
					if (!myFile.isDirectory()) {
						imagePaths.add(myFile.getAbsolutePath());
					}

					Log.e("path", "" + myFile.getAbsolutePath());
				}

			}

		} catch (Exception ex) {

		}
	}

	public void showPager() {

		if (imagePaths != null && imagePaths.size() > 0) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(this, imagePaths);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentIndex);
		} else {
			Toast.makeText(CreationsActivity.this,
					"Image is not available", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_creations);

		initToolbar();
		AppInitializer.initialize(this);
		loadImagePaths();
		showPager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_share) {
			shareImage("");
		} else if (id == R.id.action_del) {
			confirmDelete();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
