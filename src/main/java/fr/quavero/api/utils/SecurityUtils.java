package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common security methods.
 */
public class SecurityUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Encode text in MD5.
     *
     * @param text the text to encode
     * @return MD5 encoded text
     */
    public static String MD5(String text) {
        // Stays empty if MD5 is unavailable, so callers get "" instead of an exception.
        String hash = "";
        try {

            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(text.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The mask stops sign extension: byte -1 gives "ff", not "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single digits, so 0x0a becomes "0a" and the result is always 32 lowercase
                // hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

}
