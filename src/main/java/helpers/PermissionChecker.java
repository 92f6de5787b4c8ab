/*
 * Checks both storage permissions and asks for both at once when either is missing. The answer
 * reaches the activity's permission-result callback later, so a false return means the caller must
 * wait for it rather than go on.
 */
package helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Storage permission: true when granted, otherwise asks for it with request code 100. */
public class PermissionChecker {
    public static final int REQUEST_CODE = 100;
    public Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, permissions[1]) == PackageManager.PERMISSION_GRANTED)
            return true;
        // Request code 100 lets the activity tell this request's result apart from others.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        return false;
    }
}
