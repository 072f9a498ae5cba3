/*
 * Stand-in for the PermissionManager library (not served by any registry): the subclass lists its
 * permissions in setPermission(); those not granted are requested, and getStatus() tells which
 * are granted and denied as they stand now.
 */
package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionManager {
    private static final int REQUEST_CODE = 9999;
    private Activity activity;

    public static class statusArray {
        public ArrayList<String> granted = new ArrayList<>();
        public ArrayList<String> denied = new ArrayList<>();
    }

    public abstract List<String> setPermission();

    public void checkAndRequestPermissions(Activity activity) {
        this.activity = activity;
        ArrayList<String> denied = getStatus().get(0).denied;
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** The user's answer; getStatus() reads the permissions afresh, so nothing is kept here. */
    public void checkResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public ArrayList<statusArray> getStatus() {
        statusArray status = new statusArray();
        for (String permission : setPermission()) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                status.granted.add(permission);
            } else {
                status.denied.add(permission);
            }
        }
        ArrayList<statusArray> list = new ArrayList<>();
        list.add(status);
        return list;
    }
}
