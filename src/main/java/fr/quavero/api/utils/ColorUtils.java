package fr.quavero.api.utils;

import android.support.annotation.ColorInt;

import fr.quavero.api.QuaveroAPI;

/**
 * Colour helpers; the colour-space work is done by the support library's ColorUtils.
 */
public class ColorUtils {

	static {
		QuaveroAPI.validate();
	}

	/**
	 * The colour with its alpha set to a fraction (0 to 1) of full opacity.
	 */
	@ColorInt
	public static int setAlphaComponentPercent(@ColorInt int color, float alphaFraction) {
		return android.support.v4.graphics.ColorUtils.setAlphaComponent(color, Math.round(alphaFraction * 255));
	}

	public static void RGBToLAB(int r, int g, int b, double[] outLab) {
		android.support.v4.graphics.ColorUtils.RGBToLAB(r, g, b, outLab);
	}

	public static double distanceEuclidean(double[] labX, double[] labY) {
		return android.support.v4.graphics.ColorUtils.distanceEuclidean(labX, labY);
	}
}
