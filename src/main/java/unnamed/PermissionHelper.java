/*
 * requestPermissions asks the system only for permissions not yet held, or dispatches success
 * immediately when none are missing. The host must forward the system's answer to
 * onRequestPermissionsResult, which dispatches success or denial for the same request code.
 * Handlers are found on the target by their annotations and called by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：target 是 Activity 或 Fragment。已全部授予时直接调用其 @PermissionGranted(requestCode)
 * 方法，否则向系统申请；结果在 onRequestPermissionsResult 里分发给 @PermissionGranted 或
 * @MethodOrder(order = requestCode) 方法。
 */
public class PermissionHelper {

    public static void requestPermissions(Object target, int requestCode, String[] permissions) {
        // Any target that is not a support Fragment is cast to Activity.
        Activity activity = target instanceof Fragment ? ((Fragment) target).getActivity() : (Activity) target;
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            dispatch(target, requestCode, true);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(denied.toArray(new String[0]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied; otherwise a
        // single refusal is enough to deny.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        dispatch(target, requestCode, granted);
    }

    private static void dispatch(Object target, int requestCode, boolean granted) {
        // Only methods declared on the target's own class are searched. Each match is invoked with
        // no arguments, so handlers must take none, and private ones are made accessible first.
        for (Method method : target.getClass().getDeclaredMethods()) {
            PermissionGranted grantedTag = method.getAnnotation(PermissionGranted.class);
            MethodOrder deniedTag = method.getAnnotation(MethodOrder.class);
            boolean match = granted ? grantedTag != null && grantedTag.requestCode() == requestCode
                    : deniedTag != null && deniedTag.order() == requestCode;
            if (match) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
