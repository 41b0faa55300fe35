/*
 * Collects the device log by running "logcat -d", which dumps the current buffer and exits, saves
 * it as android.log in the external cache directory, and hands the file to IntentUtils.sendMail
 * with device build details as the body; any failure is only logged.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import fr.quavero.api.QuaveroAPI;

import java.io.File;

public class LogUtils {

	static {
		QuaveroAPI.validate();
	}

	/**
	 * Dumps the logcat output to a file and sends it by mail, together with device details.
	 *
	 * @param recipient
	 */
	public static void sendAppLogsTo(Context context, String recipient) {
		try {
			Process process = Runtime.getRuntime().exec("logcat -d");
			File file = new File(context.getExternalCacheDir(), "android.log");

			FileUtils.saveToFile(process.getInputStream(), file);

			String body = String.format("Carrier:%s\nDevice:%s\nBoard:%s\nDisplay:%s\nModel:%s\nProduct:%s\nFirmware:%s\n",
					Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE);

			IntentUtils.sendMail(context, recipient, "Android Logs for " + context.getPackageName(), body, file);
		} catch (Exception e) {
			Log.e(LogUtils.class.getName(), "Exception", e);
		}
	}

}
