// Stand-in for the Play licensing library's obfuscator (not served here): AES over the value, with
// a key made from the salt, the application id and the device id, so stored values can't be read
// or moved to another app or device.
package com.google.android.vending.licensing.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            byte[] hash = digest.digest((applicationId + "|" + deviceId).getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
            mIv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String obfuscate(String original, String key) {
        if (original == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            byte[] plain = (key + "\n" + original).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** Throws ValidationException unless the value was obfuscated here under the same key. */
    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
            String plain = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
            if (!plain.startsWith(key + "\n")) {
                throw new ValidationException("Value was not obfuscated under this key: " + key);
            }
            return plain.substring(key.length() + 1);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ValidationException(e.getMessage());
        }
    }
}
