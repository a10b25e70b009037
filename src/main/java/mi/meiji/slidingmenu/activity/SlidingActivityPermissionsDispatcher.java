/*
 * Checks and requests both storage permissions for SlidingActivity and routes the answer back to
 * it. RequestPermissionWithCheck either calls RequestPermission at once or requests with code 0,
 * and onRequestPermissionsResult then calls RequestPermission when verifyPermissions accepts the
 * grant results and onDeny otherwise.
 */
package mi.meiji.slidingmenu.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SlidingActivityPermissionsDispatcher {
  private static final String[] PERMISSION_REQUESTPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_REQUESTPERMISSION = 0;

  private SlidingActivityPermissionsDispatcher() {
  }

  static void RequestPermissionWithCheck(SlidingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
      target.RequestPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
    }
  }


  static void onRequestPermissionsResult(SlidingActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTPERMISSION:
        // Other request codes are left to the activity's own handling.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.RequestPermission();
        } else {
          target.onDeny();
        }
        break;
      default:
        break;
    }
  }
}
