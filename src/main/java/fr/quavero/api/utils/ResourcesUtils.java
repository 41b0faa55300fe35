package fr.quavero.api.utils;

import android.content.Context;

import fr.quavero.api.QuaveroAPI;

/**
 * Looks resources up by name in the application package.
 */
public class ResourcesUtils {

	static {
		QuaveroAPI.validate();
	}

	/**
	 * The id of the drawable (or else mipmap) of that name, 0 when there is none.
	 */
	public static int getDrawableId(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	}
}
