/*
 * One call both checks and asks: granted permissions are never requested again, and the answer to
 * a request comes later through the activity's permission-result callback under the same request
 * code.
 */
package com.solnebex.ringtoneforphone;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionGrant {

    /**
     * True when every permission given is granted. Otherwise asks for the missing ones with the
     * request code and returns false.
     */
    public static boolean verify(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array leaves missing empty, so the method returns true without
        // asking.
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
