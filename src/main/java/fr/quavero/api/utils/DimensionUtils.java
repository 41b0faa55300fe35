/*
 * Converts dp to pixels using the display density.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtils {
	public static int getPixelsFromDps(Context context, int dps) {
		return getPixelsFromDps(context, (float) dps);
	}

	public static int getPixelsFromDps(Context context, float dps) {
		float conversionRate = getMetrics(context).density;
		// The cast truncates, so 1 dp at density 0.75 becomes 0 pixels.
		return (int) (dps * conversionRate);
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
