package fr.quavero.api.utils;

import android.content.Context;
import android.os.Environment;

import fr.quavero.api.QuaveroAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: picture paths, copies, deletion, names and extensions.
 */
public class FileUtils {

	static {
		QuaveroAPI.validate();
	}

	/**
	 * A new, unused .jpg path in the app's own pictures storage, in the optional sub-folder.
	 */
	public static String newPictureFilePath(Context context, String subFolderName) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return newPictureFile(dir != null ? dir : context.getFilesDir(), subFolderName).getPath();
	}

	/**
	 * A new, unused .jpg path in the public Pictures directory, in the optional sub-folder.
	 */
	public static String newPublicPictureFilePath(Context context, String subFolderName) {
		return newPictureFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subFolderName).getPath();
	}

	private static File newPictureFile(File dir, String subFolderName) {
		if (subFolderName != null && subFolderName.length() > 0)
			dir = new File(dir, subFolderName);
		ensureDirExist(dir);
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + ".jpg");
		for (int i = 1; file.exists(); i++)
			file = new File(dir, name + "_" + i + ".jpg");
		return file;
	}

	public static boolean ensureDirExist(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void copyFileTo(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			saveToFile(in, dst);
		} finally {
			IOUtils.close(in);
		}
	}

	/**
	 * Writes the whole stream to the file, replacing its content. The stream is not closed.
	 */
	public static void saveToFile(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			IOUtils.close(out);
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/**
	 * True for a path on this device (a plain path or a file:// URI), false for a remote URL.
	 */
	public static boolean isLocal(String path) {
		return path != null && (path.startsWith("/") || path.startsWith("file:"));
	}

	/**
	 * The last path segment of a path or URL.
	 */
	public static String getFileName(String pathOrUrl) {
		return URLUtils.getFileName(pathOrUrl);
	}

	/**
	 * The extension after the last dot of the file name, without the dot; "" when there is none.
	 */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
	}
}
