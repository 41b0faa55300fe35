package fr.quavero.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import fr.quavero.api.QuaveroAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AssetsUtils {
	
	static {
		QuaveroAPI.validate();
	}
	
	/**
	 * Returns null when the asset can't be opened or read.
	 */
	public static String getLocaleString(Context context, String name) {
		String res = null;
		try {
			res = IOUtils.toString(
				context.getResources().getAssets().open(getLocaleFileName(context, name)));
		} catch (Exception e) { }
		return res;
	}
	
	public static String getLocaleString(Context context, String name, String encoding) {
		String res = null;
		try {
			res = IOUtils.toString(
				context.getResources().getAssets().open(getLocaleFileName(context, name)), encoding);
		} catch (Exception e) { }
		return res;
	}
	
	public static JsonNode getLocaleJson(Context context, String name) {
		JsonNode res = null;
		try {
			res = JsonUtils.getJson(
				context.getResources().getAssets().open(getLocaleFileName(context, name)));
		} catch (Exception e) { 
			// On failure this returns MissingNode rather than null.
			res = MissingNode.getInstance(); 
		}
		return res;
	}
	
	public static String getLocaleFileName(Context context, String name) {
		String localeOverride = getLocaleLanguageForFile(context, name);
		return (!TextUtils.isEmpty(localeOverride) ? localeOverride + "/" : "") + name;
	}
	
	public static String getLocaleUrl(Context context, String name) {
		return getLocaleBaseUrl(context, name) + "/" + name;
	}
	
	public static String getLocaleBaseUrl(Context context, String name) {
		String localeOverride = getLocaleLanguageForFile(context, name);
		return "file:///android_asset" + 
			(!TextUtils.isEmpty(localeOverride) ? "/" + localeOverride : "");
	}
	
	public static String getLocaleLanguageForFile(Context context, String fileName) {
		String locale = Locale.getDefault().getLanguage();
		
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(locale + "/" + fileName);
		} catch (IOException e) {
			locale = "";
		} finally {
			// The stream is opened only to test that the file exists, so it is closed at once.
			if (is != null) {
				try { is.close(); } catch (Exception e) { }
			}
		}
		
		return locale;
	}
	
}
