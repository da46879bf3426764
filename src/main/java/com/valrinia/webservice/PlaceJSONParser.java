package com.valrinia.webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a place autocomplete reply into one map per prediction, keyed "description".
 */
public class PlaceJSONParser {

    /**
     * A reply without a "predictions" array gives an empty list.
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        JSONArray predictions = jObject.optJSONArray("predictions");
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", predictions.getJSONObject(i).getString("description"));
            places.add(place);
        }
        return places;
    }
}
