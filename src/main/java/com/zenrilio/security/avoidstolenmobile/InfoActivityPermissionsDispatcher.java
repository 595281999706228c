/*
 * Runs InfoActivity.setNext only once write access to external storage is held.
 * setNextWithPermissionCheck calls it at once if the permission is already granted, otherwise it
 * asks the system with request code 0. onRequestPermissionsResult calls it when the answer for
 * that code grants every requested permission.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class InfoActivityPermissionsDispatcher {
    private static final int REQUEST_SETNEXT = 0;
    private static final String[] PERMISSION_SETNEXT = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private InfoActivityPermissionsDispatcher() {
    }

    static void setNextWithPermissionCheck(InfoActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_SETNEXT)) {
            target.setNext();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SETNEXT, REQUEST_SETNEXT);
        }
    }

    /**
     * Results for any other request code are ignored.
     */
    static void onRequestPermissionsResult(InfoActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_SETNEXT:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.setNext();
                }
            default:
        }
    }
}
