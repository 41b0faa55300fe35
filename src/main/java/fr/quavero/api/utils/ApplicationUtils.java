/*
 * Reads this application's own package data: the version name and code from PackageManager, a
 * market: URI for its package name, and whether a given permission is granted to it.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import fr.quavero.api.QuaveroAPI;

public class ApplicationUtils {
	
	static {
		QuaveroAPI.validate();
	}
	
	public static String getApplicationVersionName(Context context) {
		// Any failure while reading the package info leaves this fallback of "0" in place.
		String version = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
            	context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) { }
        return version;
	}
	
	public static int getApplicationVersionCode(Context context) {
		// Returns 0 when the package info cannot be read.
		int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
            	context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) { }
        return version;
	}
	
	public static String getPlayStoreUrl(Context context) {
		return "market://details?id=" + context.getPackageName();
	}
	
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// The check is made against this app's own package name.
		int v = pm.checkPermission(permission, context.getPackageName());
		return v == PackageManager.PERMISSION_GRANTED;
	}
	
}
