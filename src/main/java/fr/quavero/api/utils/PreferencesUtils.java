package fr.quavero.api.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Stores values as JSON text in string preferences and parses them again on every read.
 */
public class PreferencesUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Get json string prefence field as an object of the given type.
     *
     * @param jsonPrefField the prefence field
     * @return the parsed object
     */
    public static <T> T getJsonObject(StringPrefField jsonPrefField, Class<T> valueType) {
        // Passes null as the default. What comes back for a missing or unparsable value is decided
        // by JsonUtils.getObject.
        return getJsonObject(jsonPrefField, valueType, null);
    }

    /**
     * Get json string prefence field as an object of the given type.
     *
     * @param jsonPrefField the prefence field
     * @return the parsed object
     */
    public static <T> T getJsonObject(StringPrefField jsonPrefField, Class<T> valueType, T defaultValue) {
        // Reads the stored string at call time, so the next call sees any later write.
        return JsonUtils.getObject(jsonPrefField.get(), valueType, defaultValue);
    }

    /**
     * Get json string prefence field as an object of the given type reference.
     *
     * @param jsonPrefField the prefence field
     * @return the parsed object
     */
    public static <T> T getJsonObject(StringPrefField jsonPrefField, TypeReference<T> valueTypeReference) {
        // A TypeReference keeps generic arguments such as List<Item>, which a Class cannot carry.
        return getJsonObject(jsonPrefField, valueTypeReference, null);
    }

    /**
     * Get json string prefence field as an object of the given type reference.
     *
     * @param jsonPrefField the prefence field
     * @return the parsed object
     */
    public static <T> T getJsonObject(StringPrefField jsonPrefField, TypeReference<T> valueTypeReference, T defaultValue) {
        return JsonUtils.getObject(jsonPrefField.get(), valueTypeReference, defaultValue);
    }

    /**
     * Get json string prefence field in {@link JsonNode} object.
     *
     * @param jsonPrefField the prefence field
     * @return the json node object
     */
    public static JsonNode getJsonNode(StringPrefField jsonPrefField) {
        return JsonUtils.getJson(jsonPrefField.get());
    }

    /**
     * Get json string prefence field in {@link ArrayList} object.
     *
     * @param jsonPrefField the prefence field
     * @return the list
     */
    public static <T> ArrayList<T> getJsonList(StringPrefField jsonPrefField, Class<T> valueType) {
        return getJsonList(jsonPrefField, valueType, null);
    }

    /**
     * Get json string prefence field in {@link ArrayList} object.
     *
     * @param jsonPrefField the prefence field
     * @return the list
     */
    public static <T> ArrayList<T> getJsonList(StringPrefField jsonPrefField, Class<T> valueType, ArrayList<T> defaultValue) {
        return JsonUtils.getList(jsonPrefField.get(), valueType, defaultValue);
    }

    /**
     * Get json string prefence field in {@link Collection} object (+Array, List, ArrayList, LinkedList..).
     *
     * @param jsonPrefField the prefence field
     * @return the collection
     */
    public static <T extends Collection<?>, U extends Collection<V>, V> U getJsonCollection(StringPrefField jsonPrefField, Class<T> collectionType, Class<V> valueType) {
        // The compiler does not tie U to collectionType, so the declared result type must match
        // what collectionType builds.
        return getJsonCollection(jsonPrefField, collectionType, valueType, null);
    }

    /**
     * Get json string prefence field in {@link Collection} object (+Array, List, ArrayList, LinkedList..).
     *
     * @param jsonPrefField the prefence field
     * @return the collection
     */
    public static <T extends Collection<?>, U extends Collection<V>, V> U getJsonCollection(StringPrefField jsonPrefField, Class<T> collectionType, Class<V> valueType, U defaultValue) {
        return JsonUtils.getCollection(jsonPrefField.get(), collectionType, valueType, defaultValue);
    }

    /**
     * Update object object with json string prefence field.
     *
     * @param valueToUpdate the value to update with
     * @return updated object
     */
    public static <T> T updateJsonObject(StringPrefField jsonPrefField, T valueToUpdate) {
        // Combines the stored JSON with valueToUpdate through JsonUtils.updateObject and returns
        // that call's result.
        return JsonUtils.updateObject(jsonPrefField.get(), valueToUpdate);
    }

    /**
     * Set object as json string to preferences.
     *
     * @param object the object value to save
     */
    public static void setJsonObject(StringPrefField jsonPrefField, Object object) {
        // Replaces the whole stored value. What is stored for a null object is decided by
        // setObjectAsString.
        String jsonString = JsonUtils.setObjectAsString(object);
        jsonPrefField.put(jsonString);
    }

}
