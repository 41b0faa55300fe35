package fr.quavero.api.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Classe permettant les actions sur fichiers
 */
@SuppressWarnings({"CharsetObjectCanBeUsed", "ResultOfMethodCallIgnored"})
public class IOUtils
{
  // Runs QuaveroAPI.validate() once, when the class is first initialized, before any method here can
  // run.
  static
  {
    QuaveroAPI.validate();
  }

  /**
   * Retourne une chaine de caractères depuis un flux en UTF8
   *
   * @param inputStream Flux de données
   * @return Chaine de caractères
   */
  public static String toString (@Nullable InputStream inputStream)
  {
    return toString(inputStream, "UTF-8");
  }

  /**
   * Retourne une chaine de caractères depuis un flux
   *
   * @param inputStream Flux de données
   * @param charsetName Encodage du flux
   * @return Chaine de caractères
   */
  public static String toString (@Nullable InputStream inputStream, @NonNull String charsetName)
  {
    // Reads the whole stream in 1024-char chunks. Any failure returns null, never a partial
    // string, including a null stream or an unknown charset name. The given stream is always
    // closed, so callers must not reuse it.
    int n;
    final char[] buffer = new char[1024];

    StringWriter stringWriter = new StringWriter();

    BufferedReader reader = null;
    String out = null;

    try
    {
      reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));

      while ((n = reader.read(buffer)) != -1)
        stringWriter.write(buffer, 0, n);

      stringWriter.flush();

      out = stringWriter.toString();
    }
    catch (Exception e)
    {
      // Do Nothing
    }
    finally
    {
      close(inputStream);
      close(reader);
      close(stringWriter);
    }

    return out;
  }

  /**
   * Sauvegarde d'un objet
   *
   * @param context      Contexte Android
   * @param clazz        Classe de l'objet
   * @param serializable Objet à sauvegarder (Doit implémenter Serializable)
   * @return Succes
   */
  public static <T extends Serializable> boolean saveSerializable (@NonNull Context context, Class<T> clazz, T serializable)
  {
    // The file name is the simple class name plus ".object", e.g. User gives "User.object".
    // Classes with the same simple name in different packages therefore share one file.
    return saveSerializable(context, clazz.getSimpleName() + ".object", serializable);
  }

  /**
   * Sauvegarde d'un objet
   *
   * @param context      Contexte Android
   * @param path         Nom fichier récipient
   * @param serializable Objet à sauvegarder (Doit implémenter Serializable)
   * @return Succes
   */
  public static <T extends Serializable> boolean saveSerializable (@NonNull Context context, String path, T serializable)
  {
    boolean success = false;
    FileOutputStream fileOutputStream = null;
    ObjectOutputStream objectOutputStream = null;
    try
    {
      // MODE_PRIVATE replaces any existing file. If writing then fails, the file can be left
      // truncated while false is returned.
      fileOutputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
      objectOutputStream = new ObjectOutputStream(fileOutputStream);
      objectOutputStream.writeObject(serializable);
      success = true;
    }
    catch (Exception e)
    {
      // Do Nothing
    }
    finally
    {
      // The object stream is closed first so its buffered bytes are flushed into the file before
      // the file stream closes.
      close(objectOutputStream);
      close(fileOutputStream);
    }
    return success;
  }

  /**
   * Récupère un objet sauvegardé
   *
   * @param context Contexte Android
   * @param clazz   Classe de l'objet à récupèré
   * @return Objet sauvegardé
   */
  @Nullable
  public static <T extends Serializable> T loadSerializable (@NonNull Context context, Class<T> clazz)
  {
    return loadSerializable(context, clazz.getSimpleName() + ".object");
  }

  public static boolean hasSerializable (@NonNull Context context, String path)
  {
    boolean has = false;

    // Only names in this app's private files directory are compared, exactly and case-sensitively.
    String[] list = context.fileList();
    for (String s : list)
    {
      if (TextUtils.equals(s, path))
      {
        has = true;
        break;
      }
    }

    return has;
  }

  /**
   * Récupère un objet sauvegardé
   *
   * @param context Contexte Android
   * @param path    Nom fichier récipient
   * @return Objet sauvegardé
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends Serializable> T loadSerializable (@NonNull Context context, String path)
  {
    T serializable = null;

    FileInputStream fileInputStream = null;
    ObjectInputStream objectInputStream = null;

    try
    {
      fileInputStream = context.openFileInput(path);
      objectInputStream = new ObjectInputStream(fileInputStream);
      // The cast is unchecked, so a file holding another type fails only where the caller uses the
      // result. A missing file, unreadable data or a changed class all yield null.
      serializable = (T) objectInputStream.readObject();
      objectInputStream.close();
    }
    catch (Exception e)
    {
      // Do Nothing
    }
    finally
    {
      close(objectInputStream);
      close(fileInputStream);
    }

    return serializable;
  }

  /**
   * Supprime un objet sauvegardé
   *
   * @param context Contexte Android
   * @param path    Nom fichier récipient
   */
  public static boolean deleteSerializable (@NonNull Context context, String path)
  {
    return context.deleteFile(path);
  }

  /**
   * Ferme un flux de données
   *
   * @param closeable Flux à fermer
   */
  public static void close (@Nullable Closeable closeable)
  {
    if (closeable != null)
      try
      {
        closeable.close();
      }
      catch (Exception ignored)
      {
        // Do Nothing
      }
  }
}
