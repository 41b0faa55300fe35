/*
 * Seconds and display text copied from a Maps duration; value -1 means none has been set.
 */
package fr.quavero.trafficalert.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.quavero.api.object.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Duration extends ParcelableObject {

    @JsonProperty public long    value = -1;    // In seconds
    @JsonProperty public String  text;

    public Duration() {}

    public Duration(com.google.maps.model.Duration duration) {
        value = duration.inSeconds;
        text = duration.humanReadable;
    }
}
