/*
 * Reuses CityAdapter's rows, reading each street's name from the "name" key.
 */
package app.helpers;

import android.app.Activity;

import org.json.JSONObject;

/**
 * List rows that show each street's name.
 */
public class StreetAdapter extends CityAdapter {

    public StreetAdapter(Activity activity, JSONObject[] items) {
        super(activity, items, "name");
    }
}
