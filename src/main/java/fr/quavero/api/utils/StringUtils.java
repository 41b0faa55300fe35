package fr.quavero.api.utils;

import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

import java.util.Locale;

/**
 * A set of utilities for dealing with Strings.
 */
public class StringUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Gives the initials letter of each word in string.
     *
     * @param string the string to get initials
     * @return the string initials
     */
    public static String getInitials(String string) {
        // Integer.MAX_VALUE acts as no limit.
        return getInitials(string, Integer.MAX_VALUE);
    }

    /**
     * Gives the initials letter of each word in string.
     *
     * @param string the string to get initials
     * @param maxLength the max length of initials
     * @return the string initials
     */
    public static String getInitials(String string, int maxLength) {
        // A leading separator yields an empty first word, hence the isEmpty check. \p{Alpha}
        // covers ASCII letters only, so accented letters split words: "Émile Zola" gives "MZ".
        String[] words = splitNonAlpha(string);
        String initials = "";
        for (String word : words) {
            if (!TextUtils.isEmpty(word)) {
                initials += word.toUpperCase(Locale.FRANCE).charAt(0);
                // Reached exactly when the length grows to maxLength. A zero or negative limit
                // never matches, so every initial is returned.
                if (initials.length() == maxLength) {
                    return initials;
                }
            }
        }
        return initials;
    }

    /**
     * Splits the string on all non-alpha characters.
     *
     * @param string a character sequence to split
     * @return the array with the substrings
     */
    public static String[] splitNonAlpha(String string) {
        // A null string throws NullPointerException.
        return string.split("\\P{Alpha}+");
    }

    /**
     * Gets the length of string (or 0 if null)
     *
     * @param string a string to get length
     * @return string.length() if string is not empty of 0 instead
     */
    public static int getLength(String string) {
        return !TextUtils.isEmpty(string) ? string.length() : 0;
    }

    /**
     * Checks if string contains search string.
     *
     * @param string the string to check if contains search string
     * @param search the string to check if string contains
     * @return true if string contains search
     */
    public static boolean matches(String string, String search) {
        // A null or empty string never matches. A null or empty search matches any other string.
        // Case and the listed accents are ignored.
        return !TextUtils.isEmpty(string) && (TextUtils.isEmpty(search) || removeAccents(string).contains(removeAccents(search)));
    }

    /**
     * Compares two Strings. Handles also null values and deal with accents nor Case sensitive.
     *
     * @see String#compareTo(String)
     */
    public static int compare(String lhs, String rhs) {
        // Null and "" rank equal and below any text. Other values compare case-insensitively after
        // accent folding.
        return TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs) ? 0 : TextUtils.isEmpty(lhs) && !TextUtils.isEmpty(rhs) ? -1 : TextUtils.isEmpty(rhs) && !TextUtils.isEmpty(lhs) ? 1 : removeAccents(lhs).compareTo(removeAccents(rhs));
    }

    /**
     * Removes accents.
     *
     * @param string The string to remove accents
     * @return the string with no accents
     */
    public static String removeAccents(String string) {
        // Lowercases first so uppercase accented letters are folded too. Characters outside the
        // lists are kept as they are.
        return string.toLowerCase(Locale.FRANCE).replaceAll("[èéêë]", "e").replaceAll("[ûùü]", "u").replaceAll("[ôö]", "o").replaceAll("[ÿ]","y").replaceAll("[îï]","i").replaceAll("[àâä]","a").replaceAll("ç","c");
    }

}
