/*
 * Static helpers around the support-library runtime permission calls. They check one permission,
 * request one or several permissions under a request code, and turn the int grant array from
 * onRequestPermissionsResult into listener callbacks.
 */
package com.calraro.cgptia.fair;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class RuntimePermissionUtil {

	private RuntimePermissionUtil() {
	}

	/**
	 * The listener is called once per entry, so a request for n permissions fires n callbacks that
	 * may mix granted and denied. An empty array, which the platform delivers when a request is
	 * cancelled, fires none.
	 */
	public static void onRequestPermissionsResult(int[] grantResults,
										   RPResultListener rpResultListener) {
		if (grantResults.length > 0) {
			for (int grantResult : grantResults) {
				if (grantResult== PackageManager.PERMISSION_GRANTED)
					rpResultListener.onPermissionGranted();
				else rpResultListener.onPermissionDenied();
			}
		}
	}

	public static void requestPermission(Activity mActivity,
										 String[] permission, int requestCode) {
		ActivityCompat.requestPermissions(mActivity, permission,
				requestCode);
	}

	public static void requestPermission(Activity mActivity, String permission,
										 int requestCode) {
		ActivityCompat.requestPermissions(mActivity, new String[]{permission},
				requestCode);
	}


	public static boolean checkPermissionGranted(Context mContext, String permission) {
		return ActivityCompat.checkSelfPermission(mContext, permission)
				== PackageManager.PERMISSION_GRANTED;
	}


}
