/*
 * Stand-in for Google's Directions and Distance Matrix web services (https://maps.googleapis.com
 * /maps/api/directions/json and /maps/api/distancematrix/json), which TrafficServices asks through
 * google-maps-services. Those servers can't be had here, so this small HTTP server on the loopback
 * address answers the same requests, driving only, computed from each request: the great-circle
 * distance between origin and destination, a duration at 50 km/h, a duration in traffic that grows
 * with the traffic model (optimistic < best_guess < pessimistic) and the hour of the departure
 * (rush hours heavier), one route with one leg, its bounds and the encoded polyline of the way.
 * TrafficServices is pointed at it with the system property "trafficalert.mapsUrl".
 */
package com.google.maps.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MapsWebServices {
    static final double SPEED = 50 / 3.6; // m/s
    static final int POINTS = 10;

    /** Starts the server on a free loopback port and returns its base URL. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", exchange -> answer(exchange, true));
        server.createContext("/maps/api/distancematrix/json", exchange -> answer(exchange, false));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void answer(HttpExchange exchange, boolean directions) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String json = directions ? directions(params) : distanceMatrix(params);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String directions(Map<String, String> params) {
        String error = check(params, "origin", "destination");
        if (error != null)
            return error + ",\"routes\":[]}";
        double[] from = location(params.get("origin")), to = location(params.get("destination"));
        if (from == null || to == null)
            return status("NOT_FOUND", "At least one of the locations could not be geocoded") + ",\"routes\":[]}";
        double[][] way = new double[POINTS + 1][];
        for (int i = 0; i <= POINTS; i++)
            way[i] = new double[]{from[0] + (to[0] - from[0]) * i / POINTS, from[1] + (to[1] - from[1]) * i / POINTS};
        // The leg carries an empty steps list, and the polyline is a straight line cut into equal
        // pieces; the real service returns turn-by-turn steps along roads.
        return status("OK", null) + ",\"routes\":[{\"summary\":\"" + params.get("origin") + " - " + params.get("destination") + "\""
                + ",\"bounds\":{\"northeast\":" + latLng(Math.max(from[0], to[0]), Math.max(from[1], to[1]))
                + ",\"southwest\":" + latLng(Math.min(from[0], to[0]), Math.min(from[1], to[1])) + "}"
                + ",\"legs\":[{" + element(params, from, to) + ",\"start_location\":" + latLng(from[0], from[1])
                + ",\"end_location\":" + latLng(to[0], to[1]) + ",\"steps\":[]}]"
                + ",\"overview_polyline\":{\"points\":\"" + encode(way).replace("\\", "\\\\") + "\"}"
                + ",\"warnings\":[],\"waypoint_order\":[]}]}";
    }

    static String distanceMatrix(Map<String, String> params) {
        String error = check(params, "origins", "destinations");
        if (error != null)
            return error + ",\"rows\":[]}";
        // There is no limit on the number of origins or destinations, unlike the real Distance
        // Matrix, which answers MAX_ELEMENTS_EXCEEDED past its limits.
        String[] origins = params.get("origins").split("\\|"), destinations = params.get("destinations").split("\\|");
        StringBuilder json = new StringBuilder(status("OK", null))
                .append(",\"origin_addresses\":[\"").append(String.join("\",\"", origins))
                .append("\"],\"destination_addresses\":[\"").append(String.join("\",\"", destinations)).append("\"],\"rows\":[");
        for (int o = 0; o < origins.length; o++) {
            json.append(o > 0 ? "," : "").append("{\"elements\":[");
            for (int d = 0; d < destinations.length; d++) {
                double[] from = location(origins[o]), to = location(destinations[d]);
                json.append(d > 0 ? "," : "").append(from == null || to == null ? "{\"status\":\"NOT_FOUND\"}"
                        : "{\"status\":\"OK\"," + element(params, from, to) + "}");
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    /** The request's own errors, as the web services report them, or null. */
    static String check(Map<String, String> params, String origin, String destination) {
        // Any non-empty key is accepted; the real services answer REQUEST_DENIED for a key they do
        // not know.
        if (params.get("key") == null || params.get("key").isEmpty())
            return status("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        if (params.get(origin) == null || params.get(destination) == null)
            return status("INVALID_REQUEST", "Invalid request. Missing the '" + (params.get(origin) == null ? origin : destination) + "' parameter.");
        if (params.get("traffic_model") != null && params.get("departure_time") == null)
            return status("INVALID_REQUEST", "Invalid request. A traffic_model needs a departure_time.");
        if (departure(params) < System.currentTimeMillis() / 1000 - 60)
            return status("INVALID_REQUEST", "departure_time is in the past. Traffic information is only available for future and current times.");
        return null;
    }

    /** Distance, duration and, with a departure time, the duration in traffic of one origin/destination pair. */
    static String element(Map<String, String> params, double[] from, double[] to) {
        double a = Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
        long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
        long seconds = Math.round(meters / SPEED);
        String json = "\"distance\":{\"value\":" + meters + ",\"text\":\"" + String.format(Locale.ENGLISH, "%.1f km", meters / 1000d) + "\"}"
                + ",\"duration\":" + duration(seconds);
        if (params.get("departure_time") == null)
            return json;
        Calendar departure = Calendar.getInstance();
        departure.setTimeInMillis(departure(params) * 1000);
        int hour = departure.get(Calendar.HOUR_OF_DAY), day = departure.get(Calendar.DAY_OF_WEEK);
        boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
        // Share of the duration added by traffic: rush hours on weekdays, then daytime, then night.
        double traffic = weekday && (hour >= 7 && hour < 10 || hour >= 17 && hour < 20) ? 0.5 : hour >= 6 && hour < 22 ? 0.2 : 0.05;
        String model = params.get("traffic_model");
        traffic *= "optimistic".equals(model) ? 0.5 : "pessimistic".equals(model) ? 1.6 : 1;
        return json + ",\"duration_in_traffic\":" + duration(Math.round(seconds * (1 + traffic)));
    }

    static long departure(Map<String, String> params) {
        String time = params.get("departure_time");
        return time == null || time.equals("now") ? System.currentTimeMillis() / 1000 : Long.parseLong(time);
    }

    static String duration(long seconds) {
        long hours = seconds / 3600, minutes = Math.round((seconds % 3600) / 60d);
        String text = (hours > 0 ? hours + (hours > 1 ? " hours " : " hour ") : "") + minutes + (minutes == 1 ? " min" : " mins");
        return "{\"value\":" + seconds + ",\"text\":\"" + text + "\"}";
    }

    static String status(String status, String message) {
        return "{\"status\":\"" + status + "\"" + (message != null ? ",\"error_message\":\"" + message + "\"" : "");
    }

    static String latLng(double lat, double lng) {
        return String.format(Locale.ENGLISH, "{\"lat\":%.6f,\"lng\":%.6f}", lat, lng);
    }

    /** "lat,lng" within range, or null when the place can't be found. */
    static double[] location(String value) {
        try {
            String[] parts = value.split(",");
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The encoded polyline format: deltas of coordinates times 1e5, zigzag, in 5-bit chunks from '?'. */
    static String encode(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }
}
