package com.gallelix.ocr;

import android.app.Activity;

/**
 * Helper class to ensure that permissions are granted before capability is attempted.
 */
public class PermissionHelper
{
    /**
     * Attempts to ensure that the specified permission is granted.
     * @param activity  Activity requesting the permission.
     * @param permission  Permission to request.
     * @param permissionsRequestCode  Application-defined request code.
     * @return true if permission has been granted; false if requesting permission.
     */
    public static boolean ensurePermission(
            final Activity activity,
            final String permission,
            final int permissionsRequestCode)
    {
        if (android.content.pm.PackageManager.PERMISSION_GRANTED != android.support.v4.content.ContextCompat.checkSelfPermission(
                activity, permission))
        {
            // Asks for this one permission only; the caller retries once the result comes back.
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[] {permission}, permissionsRequestCode);
            return false;
        }
        else
            return true;
    }
}
