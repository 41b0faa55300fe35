/*
 * Wraps one shared Jackson ObjectMapper in static helpers that read JSON from strings, trees,
 * streams and files into trees, typed objects, lists, maps and collections, merge JSON into
 * existing objects, and write objects back to strings or files. Each reader catches every
 * exception, logs it under the tag "JsonUtils" and returns a fallback instead of throwing. Tree
 * reads fall back to MissingNode; the others return the caller's defaultValue, which is null in
 * overloads without one and a fresh empty ArrayList in the getList overloads without one. Every
 * method goes through defaultMapper(), so a change to the mapper reaches all of them.
 */
package fr.quavero.api.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fr.quavero.api.QuaveroAPI;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class JsonUtils {

	private static final ObjectMapper objectMapper;

	static {
		// Runs once, when the class is first loaded and before the mapper exists; if it throws,
		// class initialisation fails and no method here can be used.
		QuaveroAPI.validate();
		// Visibility NONE for every accessor turns off auto-detection of fields, getters, setters
		// and creators, so only members marked with Jackson annotations such as @JsonProperty are
		// read or written.
		objectMapper = new ObjectMapper().setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
	}

	public static ObjectNode createObjectNode() {
		return defaultMapper().createObjectNode();
	}

	public static JsonNode getJson(String json) {
		JsonNode jsonNode;
		try {
			// Null or empty text short-circuits to MissingNode without calling Jackson, and
			// malformed text ends the same way, so callers test isMissingNode() rather than null.
			jsonNode = !TextUtils.isEmpty(json) ? defaultMapper().readTree(json) : MissingNode.getInstance();
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			jsonNode = MissingNode.getInstance();
		}
		return jsonNode;
	}

	public static JsonNode getJson(Object object) {
		JsonNode jsonNode;
		try {
			jsonNode = defaultMapper().valueToTree(object);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			jsonNode = MissingNode.getInstance();
		}
		return jsonNode;
	}

	public static <T extends Collection<?>, U extends Collection<V>, V> U getCollection(String json, final Class type, final Class<V> elementType, U defaultValue) {
		U result;
		try {
			// Unlike getMap there is no empty-text check: null or empty input makes Jackson throw,
			// which returns defaultValue. type is the raw collection class, e.g. ArrayList.class,
			// combined with elementType into the target type.
			result = defaultMapper().readValue(json, defaultMapper().getTypeFactory().constructCollectionType(type, elementType));
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T, U> HashMap<T, U> getMap(String json, final Class<T> keyType, final Class<U> valueType, HashMap<T, U> defaultValue) {
		HashMap<T, U> result;
		try {
			// Keys go through Jackson's key deserializers, e.g. {"1":"a"} with Integer keys gives
			// {1=a}; the result is always a HashMap.
			result = !TextUtils.isEmpty(json) ? defaultMapper().readValue(json, defaultMapper().getTypeFactory().constructMapType(HashMap.class, keyType, valueType)) : defaultValue;
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> ArrayList<T> getList(String json, Class<T> elementType) {
		// The fresh empty list as default means empty text or a failed parse gives an empty,
		// modifiable list rather than null.
		return getList(json, elementType, new ArrayList<T>());
	}

	public static <T> ArrayList<T> getList(String json, final Class<T> elementType, final ArrayList<T> defaultValue) {
		return getCollection(json, ArrayList.class, elementType, defaultValue);
	}

	public static <T> T getObject(String json, Class<T> type, T defaultValue) {
		T result;
		try {
			result = !TextUtils.isEmpty(json) ? defaultMapper().readValue(json, type) : defaultValue;
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> T getObject(String json, Class<T> type) {
		return getObject(json, type, null);
	}

	public static <T> T getObject(String json, TypeReference<T> type, T defaultValue) {
		T result;
		try {
			// The TypeReference keeps generic arguments such as List<Foo> that a plain Class
			// cannot carry.
			result = !TextUtils.isEmpty(json) ? defaultMapper().readValue(json, type) : defaultValue;
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T extends Collection<?>, U extends Collection<V>, V> U getCollection(JsonNode json, final Class<T> type, final Class<V> elementType, U defaultValue) {
		U result;
		try {
			// traverse() replays the tree as a token stream, so type-based reading works on an
			// already parsed node; a null node throws here and yields defaultValue.
			result = defaultMapper().readValue(json.traverse(), defaultMapper().getTypeFactory().constructCollectionType(type, elementType));
		} catch (Exception e) {
			System.out.println(e);
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T, U> HashMap<T, U> getMap(JsonNode json, final Class<T> keyType, final Class<U> valueType, HashMap<T, U> defaultValue) {
		HashMap<T, U> result;
		try {
			result = defaultMapper().readValue(json.traverse(), defaultMapper().getTypeFactory().constructMapType(HashMap.class, keyType, valueType));
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> ArrayList<T> getList(JsonNode json, Class<T> elementType) {
		return getList(json, elementType, new ArrayList<T>());
	}

	public static <T> ArrayList<T> getList(JsonNode json, final Class<T> elementType, final ArrayList<T> defaultValue) {
		return getCollection(json, ArrayList.class, elementType, defaultValue);
	}

	public static <T> T getObject(JsonNode json, JavaType type, T defaultValue) {
		// Starts from defaultValue, so the catch only has to log.
		T result = defaultValue;
		try {
			result = defaultMapper().readValue(json.traverse(), type);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
		return result;
	}


	public static <T> ArrayList<T> getArrayList(JsonNode json, JavaType type, ArrayList<T> defaultValue) {
		ArrayList<T> result;
		try {
			// Wraps an element JavaType in ArrayList, so the elements can themselves be generic,
			// e.g. a list of maps.
			result = defaultMapper().readValue(json.traverse(), defaultMapper().getTypeFactory().constructCollectionType(ArrayList.class, type));
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> T getObject(JsonNode json, Class<T> type, T defaultValue) {
		T result = defaultValue;
		try {
			result = defaultMapper().readValue(json.traverse(), type);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
		return result;
	}

	public static <T> T getObject(JsonNode json, Class<T> type) {
		return getObject(json, type, null);
	}

	public static <T> T getObject(JsonNode json, TypeReference<T> type, T defaultValue) {
		T result;
		try {
			result = defaultMapper().readValue(json.traverse(), type);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> T updateObject(String json, T objectToUpdate) {
		try {
			// readerForUpdating fills the given instance instead of creating one, so properties
			// absent from the JSON keep their current values; on failure the same reference comes
			// back, possibly already holding values set before the error.
			objectToUpdate = defaultMapper().readerForUpdating(objectToUpdate).readValue(json);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
		return objectToUpdate;
	}

	public static <T> T updateObject(JsonNode json, T objectToUpdate) {
		try {
			@SuppressWarnings("unchecked")
			ObjectReader reader = defaultMapper().readerForUpdating(objectToUpdate);
			objectToUpdate = reader.readValue(json);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
		return objectToUpdate;
	}

	public static <T> T updateObject(File file, T objectToUpdate) {
		try {
			// A missing file leaves the object untouched and is not logged.
			if (file.exists()) {
				objectToUpdate = defaultMapper().readerForUpdating(objectToUpdate).readValue(file);
			}
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
		return objectToUpdate;
	}

	/*
	 * InputStream
	 */

	public static JsonNode getJson(InputStream inputStream) {
		try {
			return defaultMapper().readTree(inputStream);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			return MissingNode.getInstance();
		} finally {
			// The stream is closed in the finally block after success and after failure alike, so
			// callers must not read from it again.
			IOUtils.close(inputStream);
		}
	}

	public static <T extends Collection<?>, U extends Collection<V>, V> U getCollection(InputStream inputStream, final Class<T> type, final Class<V> elementType, U defaultValue) {
		try {
			return defaultMapper().readValue(inputStream, defaultMapper().getTypeFactory().constructCollectionType(type, elementType));
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			return defaultValue;
		} finally {
			IOUtils.close(inputStream);
		}
	}

	public static <T> ArrayList<T> getList(InputStream inputStream, final Class<T> elementType, ArrayList<T> defaultValue) {
		return getCollection(inputStream, ArrayList.class, elementType, defaultValue);
	}

	public static <T> T getObject(InputStream inputStream, Class<T> type) {
		return getObject(inputStream, type, null);
	}

	public static <T> T getObject(InputStream inputStream, Class<T> type, T defaultValue) {
		try {
			try {
				// The inner try turns a parse failure into defaultValue, while the outer finally
				// still closes the stream on both paths.
				return defaultMapper().readValue(inputStream, type);
			} catch (Exception e) {
				Log.e("JsonUtils", "", e);
				return defaultValue;
			}
		} finally {
			IOUtils.close(inputStream);
		}
	}

	/*
	 * File file
	 */

	public static JsonNode getJson(File file) {
		JsonNode jsonNode;
		try {
			// A nonexistent file gives MissingNode without calling Jackson; an unreadable or
			// malformed file reaches the same result through the catch.
			jsonNode = file.exists() ? defaultMapper().readTree(file) : MissingNode.getInstance();
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			jsonNode = MissingNode.getInstance();
		}
		return jsonNode;
	}

	public static <T extends Collection<?>, U extends Collection<V>, V> U getCollection(File file, Class<T> type, final Class<V> elementType, U defaultValue) {
		U result;
		try {
			result = file.exists() ? defaultMapper().<U>readValue(file, defaultMapper().getTypeFactory().constructCollectionType(type, elementType)) : defaultValue;
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> ArrayList<T> getList(File file, Class<T> elementType, ArrayList<T> defaultValue) {
		return getCollection(file, ArrayList.class, elementType, defaultValue);
	}

	public static <T> T getObject(File file, Class<T> type) {
		return getObject(file, type, null);
	}

	public static <T> T getObject(File file, Class<T> type, T defaultValue) {
		T result;
		try {
			result = file.exists() ? defaultMapper().readValue(file, type) : defaultValue;
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = defaultValue;
		}
		return result;
	}

	public static <T> String setObjectAsString(T object) {
		String result;
		try {
			// Only a serialization failure yields the empty string.
			result = defaultMapper().writeValueAsString(object);
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
			result = "";
		}
		return result;
	}

	public static void setObject(File file, Object object) {
		try {
			// A null object deletes the file instead of writing it, so saving null clears what was
			// stored; the boolean from delete() is ignored.
			if (object != null) {
				defaultMapper().writeValue(file, object);
			} else {
				System.out.println("delete file :" + file.getAbsolutePath());
				file.delete();
			}
		} catch (Exception e) {
			Log.e("JsonUtils", "", e);
		}
	}

	/**
	 * Returns the shared instance itself, so configuring it changes the behaviour of every method
	 * here.
	 */
	public static ObjectMapper defaultMapper() {
		return objectMapper;
	}

}
