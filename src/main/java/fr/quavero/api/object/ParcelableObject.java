/*
 * Lets observable objects cross Android Parcels by writing their runtime class name followed by
 * their JSON form, then rebuilding them by resolving that class and parsing the JSON through
 * JsonUtils. The nested Jackson serializer and deserializer bases do not write a value's contents.
 * The serializer parks the value in the static mObjects map under a fresh random key and writes
 * only its class and that key. The deserializer reads the key back to fetch the same in-memory
 * instance. This round trip only works within the process that holds mObjects.
 */
package fr.quavero.api.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParcelableObject extends ObservableObject implements Parcelable
{
	static
	{
		QuaveroAPI.validate();
	}
	
	@Override
	public int describeContents()
	{
		// No file descriptors are written into the parcel, so no special content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The class name goes first so that createFromParcel can choose the concrete subclass
		// before parsing, and its two reads must follow this order.
		dest.writeString(getClass().getName());
		dest.writeString(JsonUtils.setObjectAsString(this));
	}

	public static final Parcelable.Creator<ParcelableObject> CREATOR = new Parcelable.Creator<ParcelableObject>()
	{
		// Suppresses the unchecked cast warning of the class lookup.
		@SuppressWarnings("unchecked")
		@Override
		public ParcelableObject createFromParcel(Parcel source)
		{
			// Stays null if any step below throws, so a bad class name, a class outside the
			// ParcelableObject hierarchy or unparsable JSON all give null instead of an exception.
			ParcelableObject object = null;
			String className = source.readString();
			String json = source.readString();
			try
			{
				// The class is resolved without being initialized and must extend
				// ParcelableObject.
				Class<? extends ParcelableObject> parcelableObjectClass = Class.forName(className, false, ParcelableObject.class.getClassLoader()).asSubclass(ParcelableObject.class);
				object = JsonUtils.getObject(json, parcelableObjectClass);
			}
			catch(Exception e) { }
			
			return object;
		}

		@Override
		public ParcelableObject[] newArray(int size)
		{
			return new ParcelableObject[size];
		}
	};
	
	public static class StaticDeserializer<T> extends StdDeserializer<T> {
		
		protected StaticDeserializer(Class<T> t)
		{
			super(t);
		}
		
		@Override
		public T deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException
		{
			JsonNode node = JsonUtils.defaultMapper().readTree(jp);
			
			T object = null;
			// Without a uuid field, as in the empty object written for a null value, the result is
			// null; an unknown uuid also gives null from the map lookup.
			if(node.has("uuid")) {
				String uuid = node.get("uuid").asText();
				object = (T) mObjects.get(uuid);
			}
			
			return object;
		}
		
	}
	
	public static abstract class StaticSerializer<T> extends StdSerializer<T> {
		
		protected StaticSerializer(Class<T> t)
		{
			super(t);
		}
		
		@Override
		public void serialize(T value, JsonGenerator gen,
				SerializerProvider serializers) throws IOException,
				JsonProcessingException
		{
			
			// Each call makes a new key, so serializing the same value twice adds two map entries
			// that point to it.
			String uuid = UUID.randomUUID().toString();
			mObjects.put(uuid, value);
			
			gen.writeStartObject();
			
			// For null, the map still gets an entry and an empty JSON object is written, which the
			// deserializer turns back into null.
			if(value != null)
			{
				gen.writeStringField("class", value.getClass().getName());
				gen.writeStringField("uuid", uuid);
			}
			
			gen.writeEndObject();
		}
		
	}

	/**
	 * Shared by every serializer and deserializer built on these bases; the keys are the random
	 * uuid strings written into the JSON.
	 */
	public static HashMap<String, Object> mObjects = new HashMap<String, Object>();
}
