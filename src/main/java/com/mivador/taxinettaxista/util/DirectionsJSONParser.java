package com.mivador.taxinettaxista.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions response: one list of points per route, taken from the encoded
 * "polyline" of every step of every leg. Each point is a map with "lat" and "lng".
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePoly(polyline, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Encoded polyline: per point the lat and lng deltas in units of 1e-5 degrees, each as
     * zigzag-signed 5-bit groups (low group first) plus 63, bit 0x20 meaning "more follows".
     */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] res = siguiente(encoded, index);
            lat += res[0];
            res = siguiente(encoded, res[1]);
            lng += res[0];
            index = res[1];
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("lat", BigDecimal.valueOf(lat, 5).toPlainString());
            hm.put("lng", BigDecimal.valueOf(lng, 5).toPlainString());
            path.add(hm);
        }
    }

    // Devuelve {valor, indice siguiente}.
    private int[] siguiente(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int valor = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{valor, index};
    }
}
