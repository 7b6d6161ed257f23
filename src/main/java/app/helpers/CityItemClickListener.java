/*
 * Stores the tapped city's c_id under "cityId" and returns to MainActivity, closing the city list.
 */
package app.helpers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

import zenbetix.birelmaksur.CityActivity;
import zenbetix.birelmaksur.MainActivity;

/**
 * Saves the picked city and reopens the portal with it.
 */
public class CityItemClickListener implements AdapterView.OnItemClickListener {
    public final CityActivity activity;
    public final SharedPreferences pref;
    public final JSONObject[] cities;

    public CityItemClickListener(CityActivity activity, SharedPreferences pref, JSONObject[] cities) {
        this.activity = activity;
        this.pref = pref;
        this.cities = cities;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // commit writes synchronously, so the value is stored before MainActivity starts; an item
        // without c_id stores 0.
        pref.edit().putInt("cityId", cities[position].optInt("c_id")).commit();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP removes the screens above a MainActivity already in the task instead of
        // stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
