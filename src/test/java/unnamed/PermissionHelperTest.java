/*
 * Checks that PermissionHelper picks the activity's method by request code. When the permissions
 * are already held, the @PermissionGranted method with that code runs at once. When they are
 * missing, the system request goes out with that code, and a refusal later passed to
 * onRequestPermissionsResult runs the @MethodOrder method with that code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Two granted methods with different codes let the tests show that the code picks the method.
     * The denied method is private, and the second test shows it is still reached.
     */
    public static class CameraActivity extends Activity {
        final List<String> calls = new ArrayList<>();

        @PermissionGranted(requestCode = 200)
        public void onCameraGranted() {
            calls.add("granted 200");
        }

        @PermissionGranted(requestCode = 100)
        public void onStorageGranted() {
            calls.add("granted 100");
        }

        @MethodOrder(order = 200)
        private void onCameraDenied() {
            calls.add("denied 200");
        }
    }

    @Test
    public void grantedPermissionsGoStraightToTheGrantedMethodOfThatCode() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Granted beforehand, so the helper should call the granted method without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionHelper.requestPermissions(activity, 200, new String[]{Manifest.permission.CAMERA});

        assertEquals(List.of("granted 200"), activity.calls);
    }

    @Test
    public void missingPermissionsAreAskedForAndARefusalGoesToTheDeniedMethod() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        PermissionHelper.requestPermissions(activity, 200, new String[]{Manifest.permission.CAMERA});
        // The system request carries the same code, 200, that the result later returns with.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Nothing runs until the result comes back.
        assertEquals(0, activity.calls.size());

        // Robolectric shows no dialog, so the refusal is passed in directly.
        PermissionHelper.onRequestPermissionsResult(activity, 200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied 200"), activity.calls);
    }
}
