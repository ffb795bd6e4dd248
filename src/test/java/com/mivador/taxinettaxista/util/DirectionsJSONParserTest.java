/*
 * Feeds DirectionsJSONParser a Directions-style reply with one route, one leg and two steps, each
 * holding an encoded polyline. It checks that the points of both steps come out in order in a
 * single list for the route, with lat and lng as strings of five decimals.
 */
package com.mivador.taxinettaxista.util;

import static org.junit.Assert.assertEquals;

import com.mivador.taxinettaxista.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class DirectionsJSONParserTest extends AppTestBase {

    @Test
    public void decodificaLaPolilineaDeCadaPaso() throws Exception {
        JSONObject json = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
                + "{\"polyline\":{\"points\":\"~ps|U_p~iF\"}}]}]}]}");
        List<List<HashMap<String, String>>> rutas = new DirectionsJSONParser().parse(json);
        assertEquals(1, rutas.size());
        // Three points come from the first step and one from the second.
        String[][] puntos = {{"38.50000", "-120.20000"}, {"40.70000", "-120.95000"}, {"43.25200", "-126.45300"},
                {"-120.20000", "38.50000"}};
        assertEquals(puntos.length, rutas.get(0).size());
        for (int i = 0; i < puntos.length; i++) {
            assertEquals(puntos[i][0], rutas.get(0).get(i).get("lat"));
            assertEquals(puntos[i][1], rutas.get(0).get(i).get("lng"));
        }
    }
}
