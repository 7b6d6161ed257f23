/*
 * Stores the tapped street's name under "street" and finishes, returning to the screen that opened
 * the list.
 */
package app.helpers;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

import zenbetix.birelmaksur.StreetActivity;

/**
 * Saves the picked street for the report form and closes the list.
 */
public class StreetItemClickListener implements AdapterView.OnItemClickListener {
    public final StreetActivity activity;
    public final SharedPreferences pref;
    public final JSONObject[] streets;

    public StreetItemClickListener(StreetActivity activity, SharedPreferences pref, JSONObject[] streets) {
        this.activity = activity;
        this.pref = pref;
        this.streets = streets;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // commit writes synchronously, so MokedActivity reads the new value in onResume when it
        // returns; an item without a name stores an empty string.
        pref.edit().putString("street", streets[position].optString("name")).commit();
        activity.finish();
    }
}
