/*
 * Positions the camera of a map held in a SupportMapFragment: on the device location, on a
 * location at a given zoom, on a square of a given radius, or around markers or points. Each
 * public move is deferred through onMapReadyAndLoaded, which queues the work per fragment in the
 * static weak map and runs it once the map is both ready and loaded. Camera updates come from
 * getCameraUpdate, getLatLngBoundsForRadius or CameraUpdateFactory, and moveCamera applies them,
 * animated or not. The device location is read from the map's own my-location layer, falling back
 * to the last location known to QuaveroLocationClient_.
 */
package fr.quavero.api.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.location.QuaveroLocationClient_;
import fr.quavero.api.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMapUtils {

static {
		// Runs once, when the class is initialized, so it comes before any helper can be used.
		QuaveroAPI.validate();
	}

	//###########################################################################
	// Map
	//###########################################################################	
	static Map<SupportMapFragment, List<OnMapReadyCallback>> mOnMapReadyCallbacks = new WeakHashMap<SupportMapFragment, List<OnMapReadyCallback>>();
	
	
	public static void moveCameraToMyLocation(Context context, final SupportMapFragment mapFragment, final boolean animate) {
		moveCameraToMyLocation(context, mapFragment, animate, null);
	}
	
	/**
	 * Zooms to level 15 on the device position; when neither source knows a position, nothing
	 * moves and the callback is never called.
	 */
	public static void moveCameraToMyLocation(final Context context, final SupportMapFragment mapFragment, final boolean animate, final CancelableCallback callback) {
		onMapReadyAndLoaded(mapFragment, new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				final Location location = getMyLocation(context, googleMap);
				if (location != null) {
					// Queues a second step for the same fragment while the first is still being
					// run from the queue.
					moveCameraTo(context, mapFragment, location, 15, animate, callback);
				}
			}
		});
	}
	
	public static void moveCameraTo(Context context, SupportMapFragment mapFragment, Location location, int zoom, boolean animate) {
		moveCameraTo(context, mapFragment, location, zoom, animate, null);
	}
	
	/**
	 * The move happens only if a location is given.
	 */
	public static void moveCameraTo(final Context context, final SupportMapFragment mapFragment, final Location location, final int zoom, final boolean animate, final CancelableCallback callback) {
		// A null location still queues a callback and requests the map; only the camera move
		// inside it is skipped.
		onMapReadyAndLoaded(mapFragment, new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				if (location != null) {
					moveCamera(googleMap, CameraUpdateFactory.newLatLngZoom(LocationUtils.toLatLng(location), zoom), animate, callback);
				}
			}
		});
	}

	/**
	 * Callback appelé que si la carte est créée ET chargée
	 * @param mapFragment
	 * @param onMapReadyCallback
	 */
	public static void onMapReadyAndLoaded(final SupportMapFragment mapFragment, final OnMapReadyCallback onMapReadyCallback) {
		// Queued per map fragment before getMapAsync, so the load callback below can run everything
		// pending for this map, including callbacks queued by earlier calls.
		if (!mOnMapReadyCallbacks.containsKey(mapFragment)) {
			// Created once per fragment and kept, so later calls append to the same list.
			mOnMapReadyCallbacks.put(mapFragment, new ArrayList<OnMapReadyCallback>());
		}
		// The load callback below captures this same list object, so it also sees callbacks that
		// later calls add for this fragment.
		final List<OnMapReadyCallback> onMapReadyCallbacks = mOnMapReadyCallbacks.get(mapFragment);
		onMapReadyCallbacks.add(onMapReadyCallback);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				// Setting a new load callback replaces the one set before on the same map. Each
				// run drains this map's whole queue.
				googleMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						// Appel tous les callback pret
						for (OnMapReadyCallback onMapReadyCallback : new ArrayList<OnMapReadyCallback>(onMapReadyCallbacks)) {
							// Looping over a copy lets the loop remove entries from the live list
							// without a ConcurrentModificationException. A callback queued during
							// the loop, such as the nested move from moveCameraToMyLocation, is
							// not in the copy and stays queued for a later load callback.
							onMapReadyCallback.onMapReady(googleMap);
							onMapReadyCallbacks.remove(onMapReadyCallback);
						}
					}
				});
			}
		});
	}

	public static void moveCameraTo(Context context, SupportMapFragment mapFragment, Location location, boolean animate, int radius) {
		// The bounds are computed at call time from the given location; only the camera move waits
		// for the map.
		moveCameraToLatLngBounds(context, mapFragment, getLatLngBoundsForRadius(LocationUtils.toLatLng(location), radius), animate, null);
	}
	
	public static void moveCameraToMyLocation(Context context, SupportMapFragment mapFragment, int radius, boolean animate) {
		moveCameraToMyLocation(context, mapFragment, radius, animate, null);
	}

	public static void moveCameraToMyLocation(final Context context, final SupportMapFragment mapFragment, final int radius, final boolean animate, final CancelableCallback callback) {
		onMapReadyAndLoaded(mapFragment, new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {				
				// Uses the same position lookup as the zoom variant, but frames a square of radius
				// metres around the position instead of using a fixed zoom.
				final Location location = getMyLocation(context, googleMap);
				if (location != null) {					
					moveCameraToLatLngBounds(context, mapFragment, getLatLngBoundsForRadius(LocationUtils.toLatLng(location), radius), animate, callback);
				}
			}
		});
	}
	
	public static void moveCameraToMarker(Context context, SupportMapFragment mapFragment, Marker marker, boolean includeMyLocation, boolean animate) {
		moveCameraToMarker(context, mapFragment, marker, includeMyLocation, animate, null);
	}
	
	public static void moveCameraToMarker(Context context, SupportMapFragment mapFragment, Marker marker, boolean includeMyLocation, boolean animate, CancelableCallback callback) {
		// Wrapping the single marker in a collection lets includeMyLocation add the device
		// position, so the camera fits both.
		moveCameraToMarkers(context, mapFragment, Collections.singleton(marker), includeMyLocation, animate, callback);
	}

	public static void moveCameraToMarker(Context context, SupportMapFragment mapFragment, Marker marker, int radius, boolean animate) {
		moveCameraToMarker(context, mapFragment, marker, radius, animate, null);
	}
	
	public static void moveCameraToMarker(Context context, SupportMapFragment mapFragment, Marker marker, int radius, boolean animate, CancelableCallback callback) {
		moveCameraToLatLngBounds(context, mapFragment, getLatLngBoundsForRadius(marker.getPosition(), radius), animate, callback);
	}

	public static void moveCameraToMarkers(Context context, SupportMapFragment mapFragment, Collection<Marker> markers, boolean includeMyLocation, boolean animate) {
		moveCameraToMarkers(context, mapFragment, markers, includeMyLocation, animate, null);
	}
	
	public static void moveCameraToMarkers(Context context, SupportMapFragment mapFragment, Collection<Marker> markers, boolean includeMyLocation, boolean animate, CancelableCallback callback) {				
		final List<LatLng> latLngs = new ArrayList<LatLng>();
		if (markers.size() > 0) {
			// Ajout de toutes les positions
			for (Marker marker : markers) {
				// Null markers are skipped. Positions are copied now, so a marker moved before the
				// map loads is framed at its old place.
				if (marker != null) {
					latLngs.add(marker.getPosition());
				}
			}
		}
		// En appelant la fonction avec le tableau de LatLng on autorise l'inclusion de la
		// position courante
		moveCameraToLatLngs(context, mapFragment, latLngs, includeMyLocation, animate, callback);
	}
	
	public static void moveCameraToLatLngs(Context context, SupportMapFragment mapFragment, Collection<LatLng> latLngs, boolean includeMyLocation, boolean animate) {
		moveCameraToLatLngs(context, mapFragment, latLngs, includeMyLocation, animate, null);
	}
	
	public static void moveCameraToLatLngs(final Context context, final SupportMapFragment mapFragment, final Collection<LatLng> latLngs, final boolean includeMyLocation, final boolean animate, final CancelableCallback callback) {
		onMapReadyAndLoaded(mapFragment, new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				final List<LatLng> allLatLngs = new ArrayList<LatLng>();
				// The device position goes first in the list; when it is unknown, the move still
				// happens over the given points alone.
				if (includeMyLocation) {
					final Location location = getMyLocation(context, googleMap);
					if (location != null) {
						LatLng latLng = LocationUtils.toLatLng(location);
						allLatLngs.add(latLng);
					}
				}
				
				// Ajouter les points de latLngs
				for (LatLng latLng : latLngs) {
					if (latLng != null) {
						allLatLngs.add(latLng);
					}
				}
				
				// Padding is 50 px around the bounds, and a lone point is shown at zoom 15.
				// Example: includeMyLocation is true, no position is known and there is one
				// marker, so the list has one point and the camera centres on the marker at zoom
				// 15. With no points at all, the update is null and nothing moves.
				CameraUpdate cameraUpdate = getCameraUpdate(allLatLngs, 50, 15);
				if (cameraUpdate != null) {
					moveCamera(googleMap, cameraUpdate, animate, callback);
				}
			}
		});
	}
	
	/**
	 * Builds a camera update that fits the points, or returns null when the list is empty or the
	 * bounds can't be built.
	 */
	public static CameraUpdate getCameraUpdate(List<LatLng> latLngs, int padding, int maxZoom) {
		// Créer une nouvelle LatLngBox
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : latLngs) {
			if (latLng != null) {
				builder.include(latLng);
			}
		}
			
		// The branch is chosen by list size with nulls counted, while only non-null points go into
		// the builder; moveCameraToLatLngs removes nulls beforehand, so for that caller the two
		// agree.
		if (latLngs.size() > 1) {
			try {
				// A build failure, such as a builder given no point, is printed and ends in the
				// null return below.
				return CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
			} catch (Exception e) {
				// Si LatLngBounds invalid!
				System.out.println(e);
			}
		} else if (latLngs.size() > 0) {
			// One point has no extent to fit, so it is centred at maxZoom instead.
			return CameraUpdateFactory.newLatLngZoom(latLngs.get(0), maxZoom);
		}
		return null;
	}
	
	public static void moveCameraToLatLngBounds(Context context, SupportMapFragment mapFragment, final LatLngBounds latLngsBounds, final boolean animate) {
		moveCameraToLatLngBounds(context, mapFragment, latLngsBounds, animate, null);
	}
	
	public static void moveCameraToLatLngBounds(final Context context, final SupportMapFragment mapFragment, final LatLngBounds latLngsBounds, final boolean animate, final CancelableCallback callback) {
		onMapReadyAndLoaded(mapFragment, new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				// This runs only after the map has loaded, so the map view has a size, which
				// bounds with padding need; the padding is 50 px.
				moveCamera(googleMap, CameraUpdateFactory.newLatLngBounds(latLngsBounds, 50), animate, callback);
			}
		});
	}
	
	/**
	 * The callback is passed only for animated moves; an instant move never calls it.
	 */
	private static void moveCamera(GoogleMap map, final CameraUpdate cameraUpdate, final boolean animate, CancelableCallback callback) {
		if (animate) {
			// Animer la transition
			if (callback != null) {
				map.animateCamera(cameraUpdate, callback);
			} else {
				map.animateCamera(cameraUpdate);
			}
		} else {
			map.moveCamera(cameraUpdate);
		}
	}
	
	/**
	 * The bounds are the box around the points radius metres north, east, south and west of center
	 * (headings 0, 90, 180 and 270); for a radius of 1000 the box is about 2 km on each side.
	 */
	public static LatLngBounds getLatLngBoundsForRadius(LatLng center, int radius) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(SphericalUtil.computeOffset(center, radius, 0));
		builder.include(SphericalUtil.computeOffset(center, radius, 90));
		builder.include(SphericalUtil.computeOffset(center, radius, 180));
		builder.include(SphericalUtil.computeOffset(center, radius, 270));
		return builder.build();
	}
	
	/**
	 * The map's my-location layer is tried first; any exception from it is ignored and treated as
	 * no location.
	 */
	public static Location getMyLocation(Context context, GoogleMap googleMap) {
		Location location = null;
		try {
			if (googleMap != null) {
				location = googleMap.getMyLocation();
			}
		} catch (Exception e) {
			// Google exception bidon!
		}
		// Falls back to the client's last known location; the result can still be null, and every
		// caller here checks for that before moving.
		if (location == null) {
			location = QuaveroLocationClient_.getInstance_(context).getLastLocation();
		}
		return location;
	}

}
