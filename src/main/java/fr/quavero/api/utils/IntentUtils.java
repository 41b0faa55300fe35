package fr.quavero.api.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.app.QuaveroApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Classe permettant de manipuler les intentions et ainsi échanger des données entre applications
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IntentUtils
{
  // Runs QuaveroAPI.validate() once, when the class is first initialized.
  static
  {
    QuaveroAPI.validate();
  }

  // Package's name
  public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
  public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
  public static final String PACKAGE_NAME_GOOGLE_PLUS = "com.google.android.apps.plus";
  public static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
  public static final String PACKAGE_NAME_VIMEO = "com.vimeo.android.videoapp";
  public static final String PACKAGE_NAME_SOUND_CLOUD = "com.soundcloud.android";

  /**
   * Récupère un objet en fonction d'un index
   *
   * @param intent  Intention contenant l'id de l'objet
   * @param objects Liste des objets
   * @param key     Clé de l'id de l'objet
   * @param <T>     Type de l'objet
   * @return Objet recherché ou null
   */
  @Nullable
  public static <T> T getObjectAtIndex (@NonNull Intent intent, @NonNull List<T> objects, String key)
  {
    T o = null;

    if (intent.hasExtra(key))
    {
      // -1 is out of range, so a missing or non-int extra falls through to null. So does any index
      // outside 0..size-1. A null list element looks the same as not found.
      final int i = intent.getIntExtra(key, -1);

      if (0 <= i && i < objects.size())
        o = objects.get(i);
    }

    return o;
  }

  /**
   * Récupère un objet en fonction d'une clé
   *
   * @param intent Intention contenant l'id de l'objet
   * @param map    Liste des objets
   * @param key    Clé de l'id de l'objet
   * @param <T>    Type de l'objet
   * @return Objet recherché ou null
   */
  @Nullable
  public static <T> T getObjectForKey (@NonNull Intent intent, @NonNull HashMap<String, T> map, String key)
  {
    T o = null;

    if (intent.hasExtra(key))
    {
      // getStringExtra gives null for a non-string extra, and HashMap accepts a null key, so an
      // entry stored under null can be returned. A key mapped to null also yields null.
      final String str = intent.getStringExtra(key);

      if (map.containsKey(str))
        o = map.get(str);
    }

    return o;
  }

  /**
   * Ajout un bitmap en extra à l'intention
   *
   * @param intent Intention
   * @param name   Clé d'identification du bitmap
   * @param bitmap Bitmap à ajouter
   */
  public static void putExtra (@NonNull Intent intent, String name, Bitmap bitmap)
  {
    if (bitmap != null)
    {
      final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value has no effect. The full encoded image travels inside
      // the intent, so large bitmaps make large extras. A null bitmap leaves the intent unchanged.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      intent.putExtra(name, outputStream.toByteArray());
    }
  }

  /**
   * Récupère un bitmap
   *
   * @param intent Intention
   * @param name   Clé d'identification du bitmap
   * @return Bitmap
   */
  public static Bitmap getBitmapExtra (@NonNull Intent intent, String name)
  {
    Bitmap bitmap = null;

    final byte[] bytes = intent.getByteArrayExtra(name);

    if (bytes != null)
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    return bitmap;
  }

  /**
   * Récupère l'intention de lancement de cette application
   *
   * @param context Contexte Android
   * @return Intention de lancement
   */
  @Nullable
  public static Intent getApplicationLaunchIntent (@NonNull Context context)
  {
    final PackageManager packageManager = context.getPackageManager();
    final String packageName = context.getPackageName();

    // Null when this package has no launcher activity.
    return packageManager.getLaunchIntentForPackage(packageName);
  }

  /**
   * Passe un appel téléphonique
   *
   * @param application Application Quavero
   * @param activity    Activité Quavero qui lance l'appel
   * @param phoneNumber Numéro de télephone destinataire
   */
  @RequiresPermission (Manifest.permission.CALL_PHONE)
  public static void phoneCall (@NonNull final QuaveroApplication application, @NonNull final QuaveroActivity activity, @NonNull final String phoneNumber)
  {
    // The first runnable calls directly. A SecurityException there falls back to the dialer, as
    // the second runnable does; the dialer needs no permission and leaves the call to the user.
    application.verifyPermission(activity, new Runnable()
    {
      @SuppressLint ("MissingPermission")
      @Override
      public void run ()
      {
        try
        {
          String uri = "tel:" + phoneNumber;
          activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
        }
        catch (SecurityException e)
        {
          dial(activity, phoneNumber);
        }
      }
    }, new Runnable()
    {
      @Override
      public void run ()
      {
        dial(activity, phoneNumber);
      }
    }, Manifest.permission.CALL_PHONE);
  }

  /**
   * Passe un appel téléphonique
   *
   * @param context     Contexte Android
   * @param phoneNumber Numéro de télephone destinataire
   */
  public static void dial (@NonNull Context context, @NonNull String phoneNumber)
  {
    String uri = "tel:" + phoneNumber;
    // ACTION_DIAL only prefills the number, so it needs no CALL_PHONE permission.
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));

    context.startActivity(intent);
  }

  /**
   * Envoi un SMS
   *
   * @param context     Contexte Android
   * @param phoneNumber Numéro de télephone destinataire
   */
  public static void sendSMS (@NonNull Context context, @NonNull String phoneNumber)
  {
    sendSMS(context, phoneNumber, null);
  }

  /**
   * Envoi un SMS
   *
   * @param context     Contexte Android
   * @param phoneNumber Numéro de télephone destinataire
   * @param message     Message à envoyer
   */
  public static void sendSMS (@NonNull Context context, @NonNull String phoneNumber, @Nullable String message)
  {
    String uri = "sms:" + phoneNumber;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

    // Both keys carry the text so it reaches apps that read either one. An empty or null message
    // adds neither.
    if (!TextUtils.isEmpty(message))
    {
      intent.putExtra("sms_body", message);
      intent.putExtra(Intent.EXTRA_TEXT, message);
    }
    context.startActivity(intent);
  }

  /**
   * Envoi un mail (Sans objet ou corps de message)
   *
   * @param context     Contexte Android
   * @param mailAddress Adresse mail destinataire
   */
  public static void sendMail (@NonNull Context context, @NonNull String mailAddress)
  {
    sendMail(context, mailAddress, null, null);
  }

  /**
   * Envoi un mail
   *
   * @param context     Contexte Android
   * @param mailAddress Adresse mail destinataire
   * @param subject     Objet du message
   * @param message     Corps du message
   */
  public static void sendMail (@NonNull Context context, @NonNull String mailAddress, @Nullable String subject, @Nullable String message)
  {
    sendMail(context, mailAddress, subject, message, null);
  }

  /**
   * Envoi un mail
   *
   * @param context     Contexte Android
   * @param mailAddress Adresse mail destinataire
   * @param subject     Objet du message
   * @param message     Corps du message
   * @param file        Fichier en pièce jointe
   */
  public static void sendMail (@NonNull Context context, @NonNull String mailAddress, @Nullable String subject, @Nullable String message, @Nullable File file)
  {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/html");

    // An empty address adds no recipient at all rather than an empty one.
    if (!TextUtils.isEmpty(mailAddress))
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});

    if (!TextUtils.isEmpty(subject))
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);

    if (!TextUtils.isEmpty(message))
    {
      // The body is parsed as HTML, so tags are rendered, entities decoded and plain newlines
      // collapsed. Plain text containing < or & may change.
      Spanned messageHTML = Html.fromHtml(message);
      intent.putExtra(Intent.EXTRA_TEXT, messageHTML);
    }

    if (file != null)
      intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

    // The chooser is always shown, even when only one app can send.
    Intent send = Intent.createChooser(intent, context.getString(R.string.SendMail));
    context.startActivity(send);
  }

  /**
   * Lance une application depuis son packageName
   *
   * @param context     Contexte Android
   * @param packageName PackageName de l'application à lancer
   */
  public static void launchApplication (@NonNull Context context, @NonNull String packageName)
  {
    try
    {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

      if (intent != null)
      {
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return;
      }
    }
    catch (Exception e)
    {
      // Do nothing
    }
    // Sinon on lance le market pour trouver l'application
    viewPlayStore(context, packageName);
  }

  /**
   * Etablis la vue vers le playstore de cette application
   *
   * @param context Contexte Android
   */
  public static void viewApplicationPlayStore (@NonNull Context context)
  {
    try
    {
      context.startActivity(getViewApplicationPlayStoreIntent(context));
    }
    catch (Exception e)
    {
      view(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
  }

  /**
   * Retourne l'intention du playstore vers cette application
   *
   * @param context Contexte Android
   * @return Intent
   */
  public static Intent getViewApplicationPlayStoreIntent (@NonNull Context context)
  {
    return getViewPlayStoreIntent(context, context.getPackageName());
  }

  /**
   * Etablis la vue vers le playstore de l'application
   *
   * @param context     Contexte Android
   * @param packageName PackageName de l'application à lancer
   */
  public static void viewPlayStore (@NonNull Context context, @NonNull String packageName)
  {
    try
    {
      // Same fallback as viewApplicationPlayStore, for any package.
      context.startActivity(getViewPlayStoreIntent(context, packageName));
    }
    catch (Exception e)
    {
      view(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }
  }

  /**
   * Retourne l'intention du playstore vers l'application
   *
   * @param context     Contexte Android
   * @param packageName PackageName de l'application à lancer
   * @return Intent
   */
  public static Intent getViewPlayStoreIntent (@NonNull Context context, @NonNull String packageName)
  {
    return getViewIntent(context, "market://details?id=" + packageName);
  }

  /**
   * Affiche une vue depuis les coordonnées depuis GoogleStreetView
   *
   * @param context   Contexte Android
   * @param latitude  Latitude du point
   * @param longitude Longitude du point
   */
  public static void viewStreetView (@NonNull Context context, double latitude, double longitude)
  {
    // Locale.US forces a dot as decimal separator, and %f keeps six decimals. E.g. 48.8566, 2.3522
    // gives "google.streetview:cbll=48.856600,2.352200".
    view(context, "google.streetview:cbll=" + String.format(Locale.US, "%1$f,%2$f", latitude, longitude));
  }

  /**
   * Affiche les directions depuis les coordonnées depuis GoogleMap
   *
   * @param context   Contexte Android
   * @param latitude  Latitude du point
   * @param longitude Longitude du point
   */
  public static void viewDirections (@NonNull Context context, double latitude, double longitude)
  {
    // Formatted with Locale.US so the decimal separator is never a comma, which would break the
    // latitude,longitude pair.
    viewDirections(context, String.format(Locale.US, "%1$f", latitude), String.format(Locale.US, "%1$f", longitude));
  }

  /**
   * Affiche les directions depuis les coordonnées depuis GoogleMap
   *
   * @param context   Contexte Android
   * @param latitude  Latitude du point
   * @param longitude Longitude du point
   */
  public static void viewDirections (@NonNull Context context, @NonNull String latitude, @NonNull String longitude)
  {
    view(context, "http://maps.google.com/maps?daddr=" + latitude + "," + longitude);
  }

  /**
   * Affiche les directions depuis l'adresse depuis GoogleMap
   *
   * @param context Contexte Android
   * @param address Adresse de la destination
   */
  public static void viewDirections (@NonNull Context context, @NonNull String address)
  {
    view(context, "http://maps.google.com/maps?daddr=" + address);
  }

  /**
   * Affiche une position depuis les coordonnées sur GoogleMap
   *
   * @param context   Contexte Android
   * @param latitude  Latitude du point
   * @param longitude Longitude du point
   * @param query     Nom du point dans la bulle si existant
   */
  public static void viewLocation (@NonNull Context context, double latitude, double longitude, @Nullable String query)
  {
    viewLocation(context, String.format(Locale.US, "%1$f", latitude), String.format(Locale.US, "%1$f", longitude), query);
  }

  /**
   * Affiche une position depuis les coordonnées sur GoogleMap
   *
   * @param context   Contexte Android
   * @param latitude  Latitude du point
   * @param longitude Longitude du point
   * @param query     Nom du point dans la bulle si existant
   */
  public static void viewLocation (@NonNull Context context, String latitude, String longitude, @Nullable String query)
  {
    // E.g. 48.856600, 2.352200, "Paris" gives
    // "geo:48.856600,2.352200?q=48.856600,2.352200(Paris)". The label goes in parentheses after q,
    // and a null or empty query leaves an empty "()".
    String url = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + (TextUtils.isEmpty(query) ? "" : query) + ")";
    view(context, url);
  }

  /**
   * Affiche la position depuis une adresse sur GoogleMap
   *
   * @param context Contexte Android
   * @param query   Adresse du point à afficher
   */
  public static void viewLocation (@NonNull Context context, @NonNull String query)
  {
    // The address is appended as given, with no encoding.
    view(context, "geo:0,0?q=" + query);
  }

  /**
   * Si possible afficher l'url
   *
   * @param context Contexte Android
   * @param url     Url à afficher
   */
  public static void view (@NonNull Context context, @NonNull String url)
  {
    // startActivity throws ActivityNotFoundException when nothing handles the URL. The callers
    // here that catch exceptions rely on that.
    context.startActivity(getViewIntent(context, url));
  }

  public static Intent getViewIntent (@NonNull Context context, @NonNull String url)
  {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  public static void viewVideo (@NonNull Context context, @NonNull String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // setDataAndType is needed because setting data and type separately makes each call clear the
    // other.
    intent.setDataAndType(Uri.parse(url), "video/*");
    context.startActivity(intent);
  }

  public static void viewAudio (@NonNull Context context, @NonNull String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(url), "audio/*");
    context.startActivity(intent);
  }

  /**
   * Affichage du fichier
   *
   * @param context Contexte Android
   * @param file    Fichier à afficher
   */
  public static void viewFile (@NonNull Context context, @NonNull File file)
  {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    MimeTypeMap oMimeTypeMap = MimeTypeMap.getSingleton();
    String sMimeType;

    String sExtension = FileUtils.getExtension(file.getName());
    if (sExtension != null && !sExtension.trim().equals(""))
      sMimeType = oMimeTypeMap.getMimeTypeFromExtension(FileUtils.getExtension(file.getName()).toLowerCase(Locale.FRANCE));
    else
      sMimeType = "*/*";

    // NEW_TASK allows a non-Activity context here.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try
    {
      intent.setDataAndType(Uri.fromFile(file), sMimeType);
      // Checking for a handler first shows a toast instead of letting startActivity throw. The
      // catch still covers a handler that disappears in between.
      @SuppressLint ("InlinedApi") List<ResolveInfo> oResolvedIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

      if (oResolvedIntentActivities.size() > 0)
      {
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.OpenWith)));
      }
      else
      {
        Toast.makeText(context, R.string.UnableToOpenFile, Toast.LENGTH_LONG).show();
      }
    }
    catch (ActivityNotFoundException ignored)
    {
      Toast.makeText(context, R.string.UnableToOpenFile, Toast.LENGTH_LONG).show();
    }
  }

  public static void viewSoundCloudUrl (@NonNull Context context, @NonNull String url)
  {
    viewWithPackageName(context, url, IntentUtils.PACKAGE_NAME_SOUND_CLOUD);
  }

  public static void viewSoundCloudTrack (@NonNull Context context, String trackID)
  {
    viewWithPackageName(context, "soundcloud://tracks:" + trackID, IntentUtils.PACKAGE_NAME_SOUND_CLOUD, String.format("http://w.soundcloud.com/player/?url=http://api.soundcloud.com/tracks/%1$s&auto_play=true", trackID));
  }

  public static void viewFacebook (@NonNull Context context, @NonNull String url)
  {
    viewWithPackageName(context, url, IntentUtils.PACKAGE_NAME_FACEBOOK);
  }

  public static void viewTwitter (@NonNull Context context, @NonNull String url)
  {
    viewWithPackageName(context, url, IntentUtils.PACKAGE_NAME_TWITTER);
  }

  public static void viewYoutube (@NonNull Context context, @NonNull String url)
  {
    viewWithPackageName(context, url, IntentUtils.PACKAGE_NAME_YOUTUBE);
  }

  public static void viewYoutubeVideo (@NonNull Context context, @NonNull String videoId)
  {
    viewWithPackageName(context, "http://www.youtube.com/watch?v=" + videoId, IntentUtils.PACKAGE_NAME_YOUTUBE);
  }

  public static void viewVimeo (@NonNull Context context, @NonNull String url)
  {
    viewWithPackageName(context, url, IntentUtils.PACKAGE_NAME_VIMEO);
  }

  public static void shareWithFacebook (@NonNull Context context, @NonNull String url)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("u", url);

    String getUrl = URLUtils.addGetParameters("http://www.facebook.com/sharer/sharer.php", map);

    // The app receives the bare URL as shared text. Without the app, the web sharer opens with it
    // as the u parameter.
    shareWithPackageName(context, "", url, IntentUtils.PACKAGE_NAME_FACEBOOK, getUrl);
  }

  public static void shareWithTwitter (@NonNull Context context, @NonNull String url)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("status", url);

    String getUrl = URLUtils.addGetParameters("http://twitter.com/home", map);

    shareWithPackageName(context, "", url, IntentUtils.PACKAGE_NAME_TWITTER, getUrl);
  }

  public static void shareWithGooglePlus (@NonNull Context context, @NonNull String url)
  {
    HashMap<String, String> map = new HashMap<>();
    map.put("url", url);

    String getUrl = URLUtils.addGetParameters("https://plus.google.com/share", map);

    shareWithPackageName(context, "", url, IntentUtils.PACKAGE_NAME_GOOGLE_PLUS, getUrl);
  }

  public static void shareWithPackageName (@NonNull Context context, String title, CharSequence url, String packageName, String defaultUrl)
  {
    if (isAppInstalled(context, packageName))
    {
      // setPackage restricts the send to that one app, so no chooser appears.
      context.startActivity(
          new Intent(Intent.ACTION_SEND)
              .setType("text/plain")
              .putExtra(Intent.EXTRA_SUBJECT, title)
              .putExtra(Intent.EXTRA_TEXT, url)
              .setPackage(packageName)
      );
    }
    else
    {
      view(context, defaultUrl);
    }
  }

  public static void viewWithPackageName (@NonNull Context context, @NonNull String url, @NonNull String packageName)
  {
    // Without the app, the same URL opens in whatever handles it.
    viewWithPackageName(context, url, packageName, url);
  }

  public static void viewWithPackageName (@NonNull Context context, @NonNull String url, @NonNull String packageName, @NonNull String defaultUrl)
  {
    try
    {
      // isAppInstalled only proves the package exists, not that it accepts this URL. A failing
      // start drops to defaultUrl, which can itself throw.
      if (isAppInstalled(context, packageName))
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName));
      else
        view(context, defaultUrl);
    }
    catch (Exception e)
    {
      view(context, defaultUrl);
    }
  }

  public static void viewWithClassName (@NonNull Context context, @NonNull String url, @NonNull String packageName, @NonNull String className)
  {
    try
    {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

      // The class is only forced when its package exists. If starting fails, the same URL is
      // retried with no target class.
      if (isAppInstalled(context, packageName))
        intent.setClassName(packageName, className);

      context.startActivity(intent);
    }
    catch (Exception e)
    {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    }
  }

  public static boolean isAppInstalled (Context context, String packageName)
  {
    // Installed unless the lookup throws NameNotFoundException.
    boolean installed = true;
    PackageManager packageManager = context.getPackageManager();

    try
    {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      installed = false;
    }

    return installed;
  }
}
