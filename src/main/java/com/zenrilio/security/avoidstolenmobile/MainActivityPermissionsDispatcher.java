/*
 * Makes MainActivity.setStart wait for permission to modify system settings, which the user grants
 * on the system settings page rather than in a runtime dialog. setStartWithPermissionCheck
 * proceeds at once if either check passes. Otherwise it opens the write-settings page for this
 * package with request code 1. onActivityResult repeats the same check for that code, so a user
 * who backs out without granting stays on MainActivity.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_SETSTART = 1;
    private static final String[] PERMISSION_SETSTART = new String[] {"android.permission.WRITE_SETTINGS"};

    private MainActivityPermissionsDispatcher() {
    }

    static void setStartWithPermissionCheck(MainActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_SETSTART) || Settings.System.canWrite(target)) {
            target.setStart();
        } else  {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + target.getPackageName()));
            target.startActivityForResult(intent, REQUEST_SETSTART );
        }
    }

    static void onActivityResult(MainActivity target, int requestCode) {
        switch(requestCode) {
            case REQUEST_SETSTART:
                if(PermissionUtils.hasSelfPermissions(target, PERMISSION_SETSTART) || Settings.System.canWrite(target)) {
                    target.setStart();
                }
            default:
        }
    }
}
