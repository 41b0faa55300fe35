/*
 * Reads device and platform facts from Android: a best-effort device identifier, OS and hardware
 * names from Build, and a size class and orientation from the current resource configuration. The
 * size constants double as the smallest-width thresholds in dp that getDeviceType compares
 * against.
 */
package fr.quavero.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

public class DeviceUtils {
	static {
		QuaveroAPI.validate();
	}

	public static final int DEVICE_TYPE_PHONE = 0;
	public static final int DEVICE_TYPE_7_INCH_TABLET = 600;
	public static final int DEVICE_TYPE_10_INCH_TABLET = 720;
	public static final int DEVICE_ORIENTATION_PORTRAIT = 0;
	public static final int DEVICE_ORIENTATION_LANDSCAPE = 1;

	/**
	 * Tries the telephony id, then Build.SERIAL on API 9+, then the Android id. The "0" default
	 * means the result is never null or empty.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// Any failure here, such as a missing service or a denied permission, is swallowed so
			// the next source is tried.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception ignore) {
		}
		if (TextUtils.isEmpty(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				id = Build.SERIAL;
				// Build reports an unreadable serial as its UNKNOWN placeholder, so it is cleared
				// to fall through to the next source.
				if (Build.UNKNOWN.equals(id)) {
					id = null;
				}
			} catch (Exception ignore) {
			}
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception ignore) {
			}
		}
		if (TextUtils.isEmpty(id)) {
			id = "0";
		}
		return id;
	}

	public static String getSystemName() {
		return "android";
	}

	public static int getSystemVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSystemVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getCompleteDeviceName() {
		return getDeviceManufacturer() + " " + getCompleteDeviceModel();
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getCompleteDeviceModel() {
		String product = getDeviceProduct();
		String model = getDeviceModel();
		// E.g. product "a" and model "b" give "a b"; equal values give one copy; an empty product
		// falls back to the model or "".
		if (!TextUtils.isEmpty(product) && !TextUtils.isEmpty(model) && !TextUtils.equals(product, model)) {
			product += " " + model;
		} else if (TextUtils.isEmpty(product)) {
			if (!TextUtils.isEmpty(model)) {
				product = model;
			} else {
				product = "";
			}
		}
		return product;
	}

	public static String getDeviceProduct() {
		return Build.PRODUCT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static int getDeviceType(Context context) {
		int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
		// Returns the threshold itself: a smallest width of 599 dp is a phone, 600 to 719 a 7-inch
		// tablet, 720 or more a 10-inch tablet.
		if (sw < DEVICE_TYPE_10_INCH_TABLET) {
			if (sw >= DEVICE_TYPE_7_INCH_TABLET) {
				return DEVICE_TYPE_7_INCH_TABLET;
			}
			return DEVICE_TYPE_PHONE;
		}
		return DEVICE_TYPE_10_INCH_TABLET;
	}

	public static int getDeviceOrientation(Context context) {
		// Every value other than portrait, including undefined, maps to landscape.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? DEVICE_ORIENTATION_PORTRAIT
						: DEVICE_ORIENTATION_LANDSCAPE;
	}

}
