/*
 * Marks a handler method found by reflection; runtime retention is what lets getAnnotation see it.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限全部授予后由 PermissionHelper 调用的方法；拒绝时调用的方法标 MethodOrder，order 即请求码。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGranted {
    int requestCode();
}
