/*
 * Reports whether the device declares the multitouch touchscreen feature, by asking the package
 * manager.
 */
package com.gs.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class NIMultiTouchChecker {

	public final boolean isDetect(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
