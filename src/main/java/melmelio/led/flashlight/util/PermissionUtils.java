/*
 * Wraps the camera permission: one method checks whether it is granted and the other asks the
 * system for it, so callers test first and request only when it is missing.
 */
package melmelio.led.flashlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasCameraPermissions(Context context) {
        // True only for PERMISSION_GRANTED, so a denied permission and one never asked for both
        // give false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // The answer comes back to the activity's onRequestPermissionsResult with request code 0
    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
    }
}
