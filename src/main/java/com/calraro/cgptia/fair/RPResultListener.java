/*
 * Callbacks that receive the outcome of each entry in a runtime permission result.
 */
package com.calraro.cgptia.fair;

public interface RPResultListener {
	void onPermissionGranted();

	void onPermissionDenied();
}
