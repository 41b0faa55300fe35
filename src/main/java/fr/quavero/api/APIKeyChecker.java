/*
 * Checks that the manifest meta-data entry named by apiKey holds a value derived from a package
 * name: the Base64 of the lowercase hex MD5 of KEY_PREFIX followed by the package bytes. When the
 * full name fails, it retries with the last segment removed while at least three segments remain,
 * so a key made for a parent prefix also matches.
 */
package fr.quavero.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

class APIKeyChecker {

  private static final byte[] KEY_PREFIX = {'p','l','a','c','e','h','o','l','d','e','r'};

  public static boolean isAppValidated(Context context, String apiKey) {
    return isAppValidated(context, apiKey, context.getPackageName());
  }

  public static boolean isAppValidated(Context context, String apiKey, String packageName) {

    boolean validated = true;


    byte[] packageBytes = packageName.getBytes();

    // Any exception, including the NullPointerException when the app has no meta-data bundle,
    // counts as not validated.
    try {

      byte[] key = new byte[ KEY_PREFIX.length + packageBytes.length];

      System.arraycopy(KEY_PREFIX, 0, key, 0, KEY_PREFIX.length);
      System.arraycopy(packageBytes, 0, key, KEY_PREFIX.length, packageBytes.length);

      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(key);
      byte messageDigest[] = digest.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i=0; i<messageDigest.length; i++) {
          String h = Integer.toHexString(0xFF & messageDigest[i]);
          // Pads single-digit bytes, e.g. 0x0A becomes "0a", so the 16-byte digest always yields
          // 32 hex characters, which become 44 after Base64.
          while (h.length() < 2)
              h = "0" + h;
          hexString.append(h);
      }
      String keyBase64Md5 = new String(Base64.encode(hexString.toString().getBytes(), Base64.NO_WRAP), Charset.forName("UTF-8"));

      // The key is always read from this app's manifest, whichever package prefix is being tried
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);


      String configKey = (String) appInfo.metaData.getString(apiKey);

      validated = TextUtils.equals(configKey, keyBase64Md5);
      // Example: "a.b.c.d" fails, then "a.b.c" is tried, then "a.b"; since "a.b" has only two
      // segments, the recursion stops there.
      if(!validated && packageName.split("\\.").length >=3) {
        validated = APIKeyChecker.isAppValidated(context, apiKey, packageName .substring(0, packageName.lastIndexOf(".")));
      }
    } catch (Exception e) {
      // silent
      validated = false;
    }

    return validated;
  }


  
}
