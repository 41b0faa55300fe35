package fr.quavero.api.utils;

import android.net.Uri;

import fr.quavero.api.QuaveroAPI;

import java.util.HashMap;

public class URLUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * <p>
     *     Get the file name from url.
     * </p>
     *
     * @param url The url to get file name.
     * @return The url file name.
     */
    public static String getFileName(String url) {
        int lio = url.lastIndexOf('/');
        // "a/b/c.png" gives "c.png" and a trailing slash gives "". The query is kept:
        // "x/f.png?s=1" gives "f.png?s=1".
        return lio != -1 ? url.substring(lio + 1) : url;
    }


    /**
     * Adds get parameters to url.
     *
     * @param url the url to target.
     * @param parameters the get parameters.
     * @return the url with values from parameters.
     */
    public static String addGetParameters(String url, HashMap<String, String> parameters) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (parameters != null && parameters.size() > 0) {
            // appendQueryParameter encodes keys and values and keeps any existing query. HashMap
            // order makes the parameter order unpredictable.
            for (String parameterKey : parameters.keySet()) {
                uriBuilder.appendQueryParameter(parameterKey, parameters.get(parameterKey));
            }
        }
        return uriBuilder.build().toString();
    }

}
