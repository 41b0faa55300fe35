/*
 * Keeps the part of a Directions route that can be stored with a traffic state: its summary, its
 * bounding box corners and its overview polyline.
 */
package fr.quavero.trafficalert.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.maps.model.DirectionsRoute;

import fr.quavero.api.location.QuaveroLocation;
import fr.quavero.api.object.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Route extends ParcelableObject {
    @JsonProperty public String         summary;
    /**
     * Corners of the route's bounding box.
     */
    @JsonProperty public QuaveroLocation  boundsNortheast;
    @JsonProperty public QuaveroLocation  boundsSouthwest;
    /**
     * Still in encoded form; decode it before use as points.
     */
    @JsonProperty public String         overviewPolyline;

    public Route() {}

    /**
     * Flattens a Maps route: the bounds corners become QuaveroLocation and the overview polyline
     * stays encoded. The bounds and polyline must be non-null.
     */
    public Route(DirectionsRoute directionsRoute) {
        summary = directionsRoute.summary;
        boundsNortheast = new QuaveroLocation(directionsRoute.bounds.northeast.lat, directionsRoute.bounds.northeast.lng);
        boundsSouthwest = new QuaveroLocation(directionsRoute.bounds.southwest.lat, directionsRoute.bounds.southwest.lng);
        overviewPolyline = directionsRoute.overviewPolyline.getEncodedPath();
    }
}
