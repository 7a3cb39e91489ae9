/*
 * Checks and requests one Android runtime permission for an Activity or androidx Fragment target,
 * and reports outcomes to it by reflection. getState sorts the permission into available,
 * undeclared, rationale-needed or askable; requestPermission opens the system prompt;
 * dispatchResult and handleSettingReturn deliver a Permission.Result to each target method whose
 * @Permission request code matches. Target, permission and code are fixed at creation.
 */
package net.garrimex.core.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import net.garrimex.settings.LocaleManager;

public class PermissionRequest {
    private int requestCode;
    private String permission;
    /**
     * Expected to be an Activity or androidx Fragment; any other object makes every check report
     * not granted and no rationale, and requestPermission then does nothing.
     */
    private Object target;

    /**
     * A Fragment yields its host Activity, which is null while it is detached.
     */
    private Activity getActivity() {
        if (target instanceof Activity)
            return ((Activity) target);
        if (target instanceof Fragment)
            return ((Fragment) target).getActivity();
        return null;
    }

    private PermissionRequest(Object target, String permission, int requestCode) {
        this.target = target;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public static PermissionRequest create(Object target, String permission, int requestCode) {
        // Rejects a missing target or permission and also the code 0, so callers must supply a
        // nonzero code.
        if (target == null || permission == null || requestCode == 0)
            throw new IllegalArgumentException("mObject == null || permission == null || requestCode == 0!");

        return new PermissionRequest(target, permission, requestCode);
    }

    /**
     * Check if the requested permission is described in manifest?
     *
     * @param permission The requested permission.
     * @return {@code true}: yes, {@code false}: no.
     */
    private static boolean hasManifestPermission(Context context, String permission) {
        try {
            // Reads this app's own package info with GET_PERMISSIONS and scans its requested
            // permissions; a lookup failure is printed and treated as undeclared.
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pkg.requestedPermissions == null) {
                return false;
            }

            for (String p : pkg.requestedPermissions) {
                if (p.equals(permission)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean checkReadStoragePermission(Context context) {
        /* if api-level below than version 16, default has storage read permission. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 this only reports whether the manifest declares the read permission, not
            // whether it has been granted.
            return hasManifestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return true;
    }

    /**
     * Check if {@code permission} authorized?
     *
     * @return {@code true}: authorized, {@code false}: unauthorized.
     */
    private boolean isGranted() {
        if (getActivity() == null)
            return false;

        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get whether you should show UI with rationale for requesting a permission.
     *
     * @return {@code true}: yes, {@code false}: no.
     */
    private boolean shouldShowRationale() {
        if (target instanceof Activity) {
            // Activity.shouldShowRequestPermissionRationale exists only from API 23, so older
            // Activities fall through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ((Activity) target).shouldShowRequestPermissionRationale(permission);
            }
        } else if (target instanceof Fragment) {
            return ((Fragment) target).shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Get requested permission state.
     *
     * @return the permission state
     */
    Permission.State getState() {
        Permission.State requestResult;
        Context context = LocaleManager.getInstance().getAppContext();
        // Before API 23 permissions are granted at install, so the state is AVAILABLE outright;
        // otherwise an undeclared permission gives UNAVAILABLE, and a declared one gives RATIONAL
        // when a rationale is due, else ASKABLE.
        if (isGranted() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestResult = Permission.State.AVAILABLE;
        } else {
            /* Is the permission declared in manifest */
            if (hasManifestPermission(context, permission)) {
                // Check the if need show the rationale.
                if (shouldShowRationale()) {
                    requestResult = Permission.State.RATIONAL;
                } else {
                    requestResult = Permission.State.ASKABLE;
                }
            } else {
                requestResult = Permission.State.UNAVAILABLE;
            }
        }
        return requestResult;
    }

    void dispatchResult(Permission.Result requestResult) {
        Class<?> mAnnotatedClass = target.getClass();
        // getDeclaredMethods covers methods declared on the target's own class, private ones
        // included, but not inherited ones.
        Method[] methods = mAnnotatedClass.getDeclaredMethods();
        for (Method method : methods) {
            Permission annotation = method.getAnnotation(Permission.class);
            if (annotation != null) {
                int methodCode = annotation.requestCode();
                if (requestCode == methodCode) {
                    method.setAccessible(true);
                    try {
                        // Every matching method runs, each called with the result and this
                        // request; a method whose parameters don't fit throws, which is printed
                        // and skipped.
                        method.invoke(target, requestResult, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handle setting activity return check result.
     *
     * @param isGranted whether the permission was granted.
     */
    void handleSettingReturn(boolean isGranted) {
        if (isGranted) {
            dispatchResult(Permission.Result.GRANTED);
        } else {
            /* Prompt again to check the permission. */
            if (shouldShowRationale()) {
                dispatchResult(Permission.Result.DENIED);
            } else {
                dispatchResult(Permission.Result.GO_SETTING);
            }
        }
    }

    /**
     * Go request the permission.
     */
    void requestPermission() {
        // Wraps the single permission in an array; the system reports back through the target's
        // onRequestPermissionsResult with requestCode.
        if (target instanceof Activity)
            ActivityCompat.requestPermissions(((Activity) target), new String[]{permission}, requestCode);
        else if (target instanceof Fragment)
            ((Fragment) target).requestPermissions(new String[]{permission}, requestCode);
    }
}
