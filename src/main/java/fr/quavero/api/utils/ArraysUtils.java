package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

/**
 * This class provides some useful methods for arrays.
 */
public class ArraysUtils {
	
	static {
		QuaveroAPI.validate();
	}

    /**
     * Create a {@link String} from an array of objects.
     *
     * @param separator     The separating string to appear between each object
     * @param objects       A list of objects to output in the string, each one
     *                      converted with its toString() method.
     */
    public static String toString(String separator, Object... objects) {
        // Swaps the arguments to reach the array overload.
        return ArraysUtils.toString(objects, separator);
    }

    /**
     * Create a {@link String} from an array of objects.
     *
     * @param array         An array of objects
     * @param separator     The separating string to appear between each object
     */
    public static String toString(Object[] array, String separator) {
        // Elements are joined by string concatenation, so null prints as "null". For example,
        // toString(", ", 1, null) gives "1, null", and an empty array gives "".
        String string = "";
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                string += separator;
            }
            string += array[i];
        }

        return string;
    }

}
