/*
 * Keeps only the promotion apps not installed on the device. Each package is looked up with the
 * package manager, and only a NameNotFoundException adds the app to a new list, in input order.
 * The input list is left unchanged.
 */
package zalnetec.pipphotoeffect.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.promo.model.AdApp;

import java.util.ArrayList;

public class AdFilter {

    /**
     * A new list without the apps whose package is installed on this device.
     */
    public static ArrayList<AdApp> filter(Context context, ArrayList<AdApp> apps) {
        ArrayList<AdApp> notInstalled = new ArrayList<AdApp>();
        for (AdApp app : apps) {
            try {
                context.getPackageManager().getPackageInfo(app.getAppPackage(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                notInstalled.add(app);
            }
        }
        return notInstalled;
    }
}
