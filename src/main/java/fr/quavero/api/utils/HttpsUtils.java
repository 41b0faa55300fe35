/*
 * Declares an empty class with no fields or methods.
 */
package fr.quavero.api.utils;

public class HttpsUtils {
}
