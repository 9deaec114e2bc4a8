// Stand-in for the AMap services' place data: loads the bundled places file
// (com/amap/api/places.txt on the class path) and answers nearest-place and keyword look-ups for
// the location client's address fields and for POI search.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    public static final String RESOURCE = "com/amap/api/places.txt";
    private static final double EARTH_RADIUS_M = 6371008.8;

    private static List<Place> cache;

    private Places() {
    }

    /** One line of the places file. */
    public static final class Place {
        public final String city;
        public final String name;
        public final String street;
        public final String streetNum;
        public final double latitude;
        public final double longitude;

        Place(String city, String name, String street, String streetNum, double latitude, double longitude) {
            this.city = city;
            this.name = name;
            this.street = street;
            this.streetNum = streetNum;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** Street and number together, e.g. "东长安街1号". */
        public String address() {
            return street + streetNum;
        }
    }

    /** Every place in file order; read once. Malformed lines are skipped. */
    public static synchronized List<Place> all() {
        if (cache == null) {
            List<Place> places = new ArrayList<>();
            InputStream in = Places.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Place place = parse(line);
                        if (place != null) {
                            places.add(place);
                        }
                    }
                } catch (IOException e) {
                    // A partly read file keeps what was read.
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // nothing to do
                    }
                }
            }
            cache = Collections.unmodifiableList(places);
        }
        return cache;
    }

    private static Place parse(String line) {
        if (line.trim().isEmpty() || line.startsWith("#")) {
            return null;
        }
        String[] cols = line.split("\t");
        if (cols.length < 6) {
            return null;
        }
        try {
            return new Place(cols[0].trim(), cols[1].trim(), cols[2].trim(), cols[3].trim(),
                    Double.parseDouble(cols[4].trim()), Double.parseDouble(cols[5].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The place closest to the point, or null when the file has none. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : all()) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }

    /**
     * Places whose name or address contains the keyword, in file order. A null or empty city
     * matches every city; otherwise either city name may be the other's prefix ("北京" and
     * "北京市" match). An empty keyword matches nothing.
     */
    public static List<Place> search(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim();
        for (Place place : all()) {
            if (!sameCity(city, place.city)) {
                continue;
            }
            if (place.name.contains(key) || place.address().contains(key)) {
                found.add(place);
            }
        }
        return found;
    }

    private static boolean sameCity(String wanted, String city) {
        if (wanted == null || wanted.trim().isEmpty()) {
            return true;
        }
        String w = wanted.trim();
        return city.startsWith(w) || w.startsWith(city);
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
