package com.google.android.vending.licensing.util;

/**
 * An interface for Obfuscators. Obfuscators are used by preference
 * obfuscators to obfuscate data before it is stored in preferences.
 */
public interface Obfuscator {
    /**
     * Modify the data somehow using the provided key. We recommend using
     * some symmetric method. The string need not be url-safe.
     * @param original original string
     * @param key  encryption key
     * @return obfuscated string
     */
    String obfuscate(String original, String key);
    
    /**
     * Undo the transformation done by {@link #obfuscate}. 
     * @param obfuscated the result to "decrypt"
     * @param key the same key used by obfuscate
     * @return the original string
     * @throws ValidationException Thrown if obfuscated is not a validly 
     * obfuscated string.
     */
    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
