// Stand-in for XXPermissions (com.hjq.permissions, not served here): isGranted asks the platform whether the given
// permission is granted, MANAGE_EXTERNAL_STORAGE included.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class XXPermissions {

    public static boolean isGranted(Context context, String permission) {
        // MANAGE_EXTERNAL_STORAGE gets no special check here, unlike XXPermissions.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
