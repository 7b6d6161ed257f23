/*
 * Adapts an array of JSON objects to one-line list rows showing the string under nameKey, which is
 * "c_name" unless a subclass passes another key.
 */
package app.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * List rows that show each city's name.
 */
public class CityAdapter extends ArrayAdapter<JSONObject> {

    public final String nameKey;

    public CityAdapter(Activity activity, JSONObject[] items) {
        this(activity, items, "c_name");
    }

    protected CityAdapter(Activity activity, JSONObject[] items, String nameKey) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.nameKey = nameKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // optString gives an empty row text when an item lacks the key.
        row.setText(getItem(position).optString(nameKey));
        return row;
    }
}
