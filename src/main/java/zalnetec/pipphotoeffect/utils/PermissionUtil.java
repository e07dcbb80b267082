package zalnetec.pipphotoeffect.utils;

import android.Manifest;
import android.content.pm.PackageManager;

/**
 * The storage permissions the effects need, and the check of a permission request's results.
 */
public class PermissionUtil {

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when there is at least one result and every result is a grant.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which an interrupted request can deliver, counts as refused.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
