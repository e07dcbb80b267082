/*
 * Robolectric tests drive MainActivity through its buttons, settings popup, back button and rate
 * prompt, and check what it starts, shows or stores in MyApp. PromoClient.serve decides what the
 * next loads answer, and those answers are posted to the main looper. Tests that depend on
 * promotions or ads therefore idle the looper before reading the ad views. The @After method
 * resets the served answers and AppRate's saved state, so each test starts without promotions and
 * with a fresh launch count. Permission results are fed straight into onRequestPermissionsResult,
 * using the request the shadow recorded.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.promo.client.PromoClient;
import com.promo.model.AdApp;
import com.promo.model.AdResponse;
import com.promo.model.FacebookPageInfo;
import com.promo.model.MoreApp;
import com.promo.model.Promotion;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;
import zalnetec.pipphotoeffect.utils.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Serving all nulls makes every later PromoClient load report onError instead of answering, so
     * no test sees another test's promotions.
     */
    @After
    public void serveNothingAndForgetLaunches() {
        PromoClient.serve(null, null, null, null);
        // AppRate keeps one instance, with the first test's context, for the whole run.
        AppRate.with(RuntimeEnvironment.getApplication()).clearSettingsParam();
    }

    /**
     * setup() runs create, start, resume and visible, so views are laid out and clickable. Each
     * call builds a new activity on the same application, so MyApp fields and AppRate's launch
     * count carry over between launches within one test.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The snackbar adds its bar as the last child of the content view, with the message first and
     * any action button second. This reads the message, so a bar must be showing when it is
     * called.
     */
    private static String snackbarText(MainActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    /**
     * The store link MainActivity is expected to start first when it opens an app's store page.
     */
    private static String storePage(String packageName) {
        return "market://details?id=" + packageName;
    }

    @Test
    public void colorSplashAsksForStorageThenShapeThenPictureOpensCrop() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        MyApp app = (MyApp) activity.getApplication();
        // With a rationale wanted for the first storage permission, the click shows an explaining
        // snackbar instead of requesting at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                PermissionUtil.STORAGE_PERMISSIONS[0], true);

        activity.findViewById(R.id.btn_color_splash).performClick();
        assertFalse(app.blurMode);
        assertNull(shadow.getLastRequestedPermission());
        assertEquals(activity.getString(R.string.permission_contacts_rationale), snackbarText(activity));
        // Child 1 of the bar is the action button, and tapping it is what finally issues the
        // storage request.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(PermissionUtil.STORAGE_PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // One denied result out of two is enough to refuse: a not-granted message is shown and no
        // shape dialog opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, DENIED});
        assertEquals(activity.getString(R.string.permissions_not_granted), snackbarText(activity));
        assertNull(ShadowDialog.getLatestDialog());

        // Only when every result is granted does the shape dialog appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        assertEquals(activity.getString(R.string.permision_available_contacts), snackbarText(activity));
        Dialog shapes = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) shapes.findViewById(R.id.grid_shapes);
        // Clicking grid position 1 stores shape index 1 and dismisses the dialog, which then opens
        // the picture chooser.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(1, app.shapeIndex);
        assertFalse(shapes.isShowing());

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picture = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri picked = Uri.parse("content://media.provider/images/1"); // a URI with no file path behind it
        // The picture is readable only through the content resolver, so a width of 40 shows the
        // activity decoded it from the stream.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
        shadow.receiveResult(picker.intent, MainActivity.RESULT_OK, new Intent().setData(picked));
        assertEquals(40, app.selectedBitmap.getWidth());
        assertEquals(CropPicActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blurPhotoWithPermissionGoesStraightToShapes() {
        // Granting before launch means the blur click skips both the rationale and the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_blur_photo).performClick();
        assertTrue(((MyApp) activity.getApplication()).blurMode);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifyPermissionsNeedsEveryResultGranted() {
        // An empty result array counts as not granted, so a cancelled request never passes.
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertFalse(PermissionUtil.verifyPermissions(new int[]{DENIED, GRANTED}));
        assertTrue(PermissionUtil.verifyPermissions(new int[]{GRANTED, GRANTED}));
    }

    @Test
    public void settingsMenuRatesSharesAndShowsThePolicy() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        // With activity checking off, the store link starts even though nothing resolves it.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.rate));
        assertEquals(storePage(activity.getPackageName()), shadow.getNextStartedActivity().getDataString());

        // Once activity checking is on, starting an intent that nothing resolves fails. With only
        // the web store address registered, the rate item must fall back to that address.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.rate));
        assertEquals(web.getDataString(), shadow.getNextStartedActivity().getDataString());
        // Checking is turned off again so the share and policy intents start without registered
        // handlers.
        shadowOf(activity.getApplication()).checkActivities(false);

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.share));
        Intent chooser = shadow.getNextStartedActivity();
        // The share chooser wraps an ACTION_SEND intent whose text ends with this app's package
        // name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.privacypolicy));
        assertEquals("http://appstudio.example/privacy.html", shadow.getNextStartedActivity().getDataString());
    }

    /**
     * The first launch counts toward AppRate's threshold without prompting, and the second launch
     * shows the prompt.
     */
    @Test
    public void ratePromptShowsFromTheSecondLaunchAndOpensTheStore() {
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity second = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the button posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(storePage(second.getPackageName()), shadowOf(second).getNextStartedActivity().getDataString());
    }

    /**
     * Two promotions, ids 7 and 8, feed the banner and the exit dialog's list.
     */
    private static ArrayList<Promotion> promotions() {
        return new ArrayList<Promotion>(Arrays.asList(new Promotion("7", "First promo", "com.promo.first", "first.png"),
                new Promotion("8", "Second promo", "com.promo.second", "second.png")));
    }

    /**
     * The first launch has no served promotions and is tapped straight away. The second is
     * answered with an empty list, and the looper is idled before its tap. Neither tap starts an
     * activity.
     */
    @Test
    public void bannerTapBeforeOrWithoutPromotionsOpensNothing() {
        MainActivity activity = launch();
        activity.findViewById(R.id.rl_btn_ads).performClick();
        PromoClient.serve(null, new ArrayList<Promotion>(), null, null);
        MainActivity empty = launch();
        shadowOf(Looper.getMainLooper()).idle();
        empty.findViewById(R.id.rl_btn_ads).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeavingAndListsThePromotions() {
        PromoClient.serve(null, promotions(), null, null);
        MainActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The ad row stays hidden because no ads were served, even though promotions were.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main_screen_ads).getVisibility());
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ListView list = (ListView) exit.findViewById(R.id.list_promotions);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second promotion, so its store page opens.
        list.performItemClick(null, 1, 1);
        assertEquals(storePage("com.promo.second"), shadowOf(activity).getNextStartedActivity().getDataString());

        // Tapping no only closes the dialog, and tapping yes on a fresh back press finishes the
        // activity.
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Ads are served for three apps, one of which is installed here.
     */
    @Test
    public void promotionsFillTheAdRowWithoutInstalledAppsAndRotateTheBanner() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // Installing this package makes the activity leave its ad out of the row, so only One and
        // Three appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ArrayList<AdApp> apps = new ArrayList<AdApp>(Arrays.asList(new AdApp("One", "com.one", "one.png"),
                new AdApp("Installed", "com.installed.app", "i.png"), new AdApp("Three", "com.three", "three.png")));
        ArrayList<FacebookPageInfo> pageInfo = new ArrayList<FacebookPageInfo>(Arrays.asList(new FacebookPageInfo("0")));
        PromoClient.serve(new AdResponse(apps), promotions(), new ArrayList<MoreApp>(), pageInfo);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_screen_ads).getVisibility());
        String first = ((TextView) activity.findViewById(R.id.txt_icon_1)).getText().toString();
        String second = ((TextView) activity.findViewById(R.id.txt_icon_2)).getText().toString();
        // The two icons may hold the apps in either order, so the names are sorted before being
        // compared.
        assertEquals("OneThree", first.compareTo(second) < 0 ? first + second : second + first);
        // With two apps left, the third slot stays blank.
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_icon_3)).getText().toString());
        activity.findViewById(R.id.rl_ads_1).performClick();
        assertEquals(storePage(first.equals("One") ? "com.one" : "com.three"),
                shadowOf(activity).getNextStartedActivity().getDataString());

        TextView banner = (TextView) activity.findViewById(R.id.txt_name);
        // Each 3-second step lets the banner rotate, so the text after the second step differs
        // from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String shown = banner.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown.equals(banner.getText().toString()));
        activity.findViewById(R.id.rl_btn_ads).performClick();
        // The banner's current name is mapped back to its package to predict which store page the
        // tap opens.
        String shownPackage = banner.getText().toString().equals("First promo") ? "com.promo.first" : "com.promo.second";
        assertEquals(storePage(shownPackage), shadowOf(activity).getNextStartedActivity().getDataString());

        // The default of true means this check passes only if the activity wrote false to the
        // preference after the served page info arrived.
        assertFalse(activity.getSharedPreferences("photo_effect_prefs", 0).getBoolean("enabled", true));

        // After destroy the banner runnable must no longer be queued, so rotation does not
        // continue past the activity's life.
        controller.pause().stop().destroy();
        assertFalse(activity.rotateHandler.hasCallbacks(activity.rotateRunnable));
    }
}
