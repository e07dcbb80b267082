/*
 * Lets the user rotate and crop the image held in the application's selectedBitmap before moving
 * on to an editing screen. onCreate prepares that bitmap, shows it in the cropper and routes every
 * button to onClick. Rotate and done taps are counted, and every third one goes through the ad
 * manager, which is expected to call onMenuSelected back with the same action code. Done stores
 * the cropped result in selectedBitmap and opens the blur or color editor according to blurMode,
 * while skip opens the same editor without changing selectedBitmap.
 */
package zalnetec.pipphotoeffect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalnetec.pipphotoeffect.CropClasses.CropperView;
import zalnetec.pipphotoeffect.utils.ImageUtils;
import zalnetec.pipphotoeffect.ads.AdManager;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

public class CropPicActivity extends Activity implements View.OnClickListener, AdManager.AdListener {


    /**
     * These codes are passed to showAd and come back through onMenuSelected, so they must stay
     * distinct and match the cases below.
     */
    public final int rotateLeftAction = 1;
    public final int rotateRightAction = 2;
    public final int doneAction = 3;

    /**
     * The working image that rotations replace; the crop itself is read from the cropper view, not
     * from this field.
     */
    private Bitmap bitmap;

    /**
     * One counter is shared by the back, rotate and done taps, so all of them advance the same ad
     * cycle.
     */
    int clickCount = 0;
    int startPosition;
    CropperView cropView;
    AdManager adManager;

    /**
     * Called at the end of onCreate, after the layout is set, because the banner is placed into
     * the adViewContainer view from that layout.
     */
    private void setupAds() {
        adManager = new AdManager(this, this);
        adManager.init();
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        adManager.loadBanner(null, adContainer);

    }


    /**
     * Runs the action for a code, either directly from onClick or as the ad manager's callback
     * after an ad; an unknown code does nothing.
     */
    @Override
    public void onMenuSelected(int action) {

        switch (action) {
            case rotateLeftAction:
                rotateBitmap(-1 * 90);
                break;

            case rotateRightAction:
                rotateBitmap(90);
                break;

            case doneAction:
                saveAndOpenEditor();
                break;
        }
    }

    /**
     * Left uses -90 and right uses 90; the cropper is reloaded with the rotated image, and a null
     * bitmap is left alone.
     */
    private void rotateBitmap(float degree) {
        if (bitmap != null) {
            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
            cropView.setImageBitmap(bitmap);
        }
    }

    private void saveAndOpenEditor() {
        // When the cropper returns null, nothing is stored and no screen opens.
        Bitmap bmp = cropView.getCroppedBitmap();
        if (bmp != null) {
            ((MyApp) getApplication()).selectedBitmap = bmp;

            Intent intent;
            if(((MyApp) getApplication()).blurMode)
            intent = new Intent(CropPicActivity.this, BlurEditingActivity.class);
            else
            intent = new Intent(CropPicActivity.this, ColorEditingActivity.class);
            startActivity(intent);
        }
    }

    // Every third click shows an ad first; the action then runs through onMenuSelected.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                clickCount++;
                finish();
                break;

            case R.id.btn_rotate_left:
                clickCount++;

                // Example: clickCount is 2 before this tap and becomes 3 here, and 3 % 3 == 0, so
                // the rotation waits for the ad; the next two taps make it 4 and 5 and rotate at
                // once.
                if (clickCount % 3 == 0) {
                    adManager.showAd(rotateLeftAction);
                } else {
                    onMenuSelected(rotateLeftAction);

                }
                break;

            case R.id.btn_rotate_right:
                clickCount++;
                if (clickCount % 3 == 0) {
                    adManager.showAd(rotateRightAction);
                } else {
                    onMenuSelected(rotateRightAction);
                }
                break;

            case R.id.btn_done:
                clickCount++;
                if (clickCount % 3 == 0) {
                    adManager.showAd(doneAction);
                } else {
                    onMenuSelected(doneAction);
                }
                break;
            // Skip neither crops nor counts toward ads, so the editor gets whatever selectedBitmap
            // already holds.
            case R.id.btn_skip:
                Intent intent;
                if(((MyApp) getApplication()).blurMode)
                    intent = new Intent(CropPicActivity.this, BlurEditingActivity.class);
                else
                    intent = new Intent(CropPicActivity.this, ColorEditingActivity.class);
                startActivity(intent);
                break;

        }
    }



    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_pic);


        cropView = (CropperView) findViewById(R.id.img);
        // Rotations work on the result of prepareBitmap, not on selectedBitmap itself.
        bitmap = ImageUtils.prepareBitmap(((MyApp) getApplication()).selectedBitmap, this,this, true);
        cropView.setImageBitmap(bitmap);

        startPosition = getIntent().getIntExtra("pos",0);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        TextView skipButton = (TextView)findViewById(R.id.btn_skip);
        skipButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipButton.setOnClickListener(this);
        // Ads are set up last, once the content view exists.
        setupAds();


    }

}
