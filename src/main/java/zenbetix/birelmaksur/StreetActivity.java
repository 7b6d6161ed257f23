/*
 * Shows a searchable list of streets fetched from the API. onCreate sets fonts, the toolbar, the
 * loader and the search listener, then starts StreetLoadTask; its background step fills the static
 * streets array from the get_streets.php response, and onPostExecute hands it to showStreets,
 * which binds the list adapter and click listener. Typing in the search box rebinds the list with
 * either the full array or a filtered copy. currentActivity and the street arrays are static, so
 * they are shared by every instance and outlive the screen.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.ApiClient;
import app.helpers.StreetItemClickListener;
import app.helpers.LinkRouter;
import app.helpers.LoadingDialog;
import app.helpers.StreetAdapter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the loader and the list use it as their context.
     */
    public static Activity currentActivity;
    /**
     * Result of the most recent non-empty search; the full list stays in streets.
     */
    public static JSONObject[] filteredStreets;
    public static JSONObject[] streets;
    public ApiClient apiClient;
    public String baseUrl;
    /**
     * True while the list shows a search result, false after the query is cleared; null until the
     * first search.
     */
    public Boolean filtering;
    public ListView listView;
    public LoadingDialog loader;

    public class StreetLoadTask extends AsyncTask<String, Void, JSONObject[]> {


        public void onPreExecute() {
            loader.show();
        }

        /**
         * The secret parameter goes with a GET request; ApiClient decides how it is sent.
         */
        public JSONObject[] doInBackground(String... params) {

            apiClient = new ApiClient();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("secret", "YOUR_API_SECRET");
            Log.d("url", baseUrl + "get_streets.php");
            JSONObject response = apiClient.makeHttpRequest(baseUrl + "get_streets.php", "GET", postDataParams);
            Log.d("Create Response", response.toString());
            // Cleared first, so a response with no streets array leaves it null and onPostExecute
            // shows nothing.
            streets = null;

            try {
                // Each element is copied into a plain array, which the adapter and the click
                // listener take.
                JSONArray streetsArray = response.getJSONArray("streets");
                streets = new JSONObject[streetsArray.length()];
                for (int i = 0; i < streetsArray.length(); i++) {
                    streets[i] = streetsArray.getJSONObject(i);
                }
                return streets;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }

            return streets;
        }

        public void onPostExecute(JSONObject[] streets) {
            loader.hide(true);
            // With a null result the loader still hides, but no list is bound and the search box
            // stays inert.
            if (streets != null) {
                showStreets(StreetActivity.this, streets);
            }
        }
    }

    /**
     * Creates a new adapter and listener on every call; the listener gets the same array as the
     * adapter so a tapped position matches the row shown.
     */
    public static void showStreets(StreetActivity activity, JSONObject[] streets) {
        SharedPreferences pref = LinkRouter.getAppPreferences(currentActivity);
        activity.listView = (ListView) activity.findViewById(R.id.listView1);
        activity.listView.setAdapter(new StreetAdapter(currentActivity, streets));
        activity.listView.setOnItemClickListener(new StreetItemClickListener(activity, pref, streets));
    }

    public void attachBaseContext(Context base){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.Builder builder = ViewPump.builder();
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        final CalligraphyInterceptor interceptor = new CalligraphyInterceptor(config);
        builder.addInterceptor(interceptor);

        ViewPump injector = builder.build();
        ViewPump.init(injector);

        setContentView(R.layout.activity_city);
        // Base of every API path; the task appends get_streets.php.
        this.baseUrl = "https://api-host.example/api/";

        // Must be set before the loader is created and before showStreets runs, since both use it.
        currentActivity = this;
        Toolbar topBar = (Toolbar) findViewById(R.id.toolbar);
        View topBarView = getLayoutInflater().inflate(R.layout.top_bar1, null);
        topBar.addView(topBarView);
        final TextView title = (TextView) topBarView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.str_choose_street));
        topBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StreetActivity.this.finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StreetActivity.this.finish();
            }
        });

        this.loader = new LoadingDialog(currentActivity, getResources().getString(R.string.str_loader_streets));
        ((RelativeLayout) findViewById(R.id.container)).addView(this.loader.view);

        ((SearchView) findViewById(R.id.search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit handling to the SearchView; filtering happens as the
            // text changes.
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Runs on every keystroke and rebuilds the list from the full array each time, so
            // deleting characters widens the result again.
            public boolean onQueryTextChange(String newText) {
                // Nothing to filter until the list has loaded
                if (streets == null) {
                    return false;
                }
                // Clearing the box shows the full list again.
                if (newText.equals("")) {
                    filtering = false;
                    showStreets(StreetActivity.this, streets);
                } else {
                    // Keep only the streets whose name contains the query
                    ArrayList<JSONObject> filteredStreets = new ArrayList<>();
                    for (int i = 0; i < streets.length; i++) {
                        try {
                            // contains is case-sensitive: with Oak Road and Pine Street, the query
                            // Oak keeps Oak Road and the query oak keeps nothing. An entry without
                            // a name is skipped.
                            if (streets[i].getString("name").contains(newText)) {
                                filteredStreets.add(streets[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Copied into an array because showStreets and the adapter take JSONObject[].
                    JSONObject[] filteredStreetsObjectList = new JSONObject[filteredStreets.size()];
                    for (int i = 0; i < filteredStreets.size(); i++) {
                        filteredStreetsObjectList[i] = filteredStreets.get(i);
                    }

                    StreetActivity.filteredStreets = filteredStreetsObjectList;
                    filtering = true;
                    showStreets(StreetActivity.this, StreetActivity.filteredStreets);
                }
                return false;
            }
        });

        // Starts the load once per onCreate; the empty argument is not read by doInBackground.
        new StreetLoadTask().execute("");


    }
}
