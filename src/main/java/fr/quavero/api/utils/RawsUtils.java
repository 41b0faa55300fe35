package fr.quavero.api.utils;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import fr.quavero.api.QuaveroAPI;

/**
 * Reads files packaged under res/raw by resource id.
 */
public class RawsUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * <p>
     *     Get raw resource string.
     * </p>
     *
     * @param context The context.
     * @param rawResourceId The raw resource id.
     * @return The raw resource content as string.
     */
    public static String getString(Context context, int rawResourceId) {
        // openRawResource throws Resources.NotFoundException for an unknown id. The charset is
        // left to IOUtils.toString.
        return IOUtils.toString(context.getResources().openRawResource(rawResourceId));
    }

    /**
     * <p>
     *     Get raw resource string format with encoding.
     * </p>
     *
     * @param context The context.
     * @param rawResourceId The raw resource id.
     * @param encoding The encoding.
     * @return The raw resource content as string format with encoding.
     */
    public static String getString(Context context, int rawResourceId, String encoding) {
        // encoding is a charset name passed to IOUtils, such as "UTF-8".
        return IOUtils.toString(context.getResources().openRawResource(rawResourceId), encoding);
    }

    /**
     * <p>
     *     Get raw json resource json node.
     * </p>
     *
     * @param context The context.
     * @param rawResourceId The raw resource id.
     * @return The raw json resource as json node.
     */
    public static JsonNode getJson(Context context, int rawResourceId) {
        return JsonUtils.getJson(context.getResources().openRawResource(rawResourceId));
    }

}
