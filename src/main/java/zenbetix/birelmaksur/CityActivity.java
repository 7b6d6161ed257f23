/*
 * Lets the user pick a city from a searchable list. onCreate builds the toolbar, loading overlay
 * and search box, then starts CityLoadTask, which fetches the city list on a background thread and
 * stores it in the static cities array. When the task finishes, showCities binds that array to the
 * list through CityAdapter and a CityItemClickListener that is given the app preferences. Typing
 * in the search box rebuilds filteredCities from cities and binds the list again, so the adapter
 * and the click listener always see the same array.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.ApiClient;
import app.helpers.CityAdapter;
import app.helpers.CityItemClickListener;
import app.helpers.LinkRouter;
import app.helpers.LoadingDialog;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends AppCompatActivity {

    public ListView listView;
    public LoadingDialog loadingOverlay;
    /**
     * Static so that showCities can reach a context; each new instance replaces it in onCreate.
     */
    public static Activity currentActivity;
    /**
     * Full list from the last load, written on the background thread and read by the search
     * listener; it is null before a load and after a response without items.
     */
    public static JSONObject[] cities;
    public static JSONObject[] filteredCities;
    public ApiClient apiClient;
    public String baseUrl;
    /**
     * True while a search phrase filters the list, and false once the phrase is cleared.
     */
    public Boolean filtering;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // calligraphy // diff font
        ViewPump.Builder injector = ViewPump.builder();
        injector.addInterceptor(
                new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                )
        );
        ViewPump.init(injector.build());


        setContentView( R.layout.activity_city );
        this.baseUrl = "https://council.example/";
        currentActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        View toolbarView = inflater.inflate(R.layout.top_bar1, null);
        toolbar.addView(toolbarView);

        TextView toolbarTitle = (TextView)toolbarView.findViewById(R.id.title);
        toolbarTitle.setText("בחר יישוב");

        final View backBtn = toolbar.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Overlay view placed in the container so that CityLoadTask can show and hide it.
        loadingOverlay =  new LoadingDialog( currentActivity, "טוען רשימת יישובים"   );
        RelativeLayout container = (RelativeLayout) findViewById( R.id.container );
        container.addView(loadingOverlay.view);

        final SearchView searchCity = (SearchView)findViewById ( R.id.search );

        searchCity.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String phrase) {
                // Nothing to filter until the list has loaded
                if (cities == null) {
                    return false;
                }

                // Matching is a case-sensitive substring test on c_name: the phrase ab keeps abc
                // and xab but drops b, and position 1 of the new list then maps to xab in the
                // click listener. Entries without c_name are logged and skipped.
                if (!phrase.equals("")) {
                    ArrayList<JSONObject> filteredItems = new ArrayList<JSONObject>();
                    for(int i = 0; i < cities.length; i++) {

                        try {
                            if (cities[i].getString("c_name").contains(phrase)) {
                                filteredItems.add(cities[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filteredCities = new JSONObject[ filteredItems.size()];
                    filteredItems.toArray(filteredCities);

                    filtering = true;
                    showCities(CityActivity.this,filteredCities);
                } else {
                    // An empty phrase restores the full list.
                    filtering = false;
                    showCities(CityActivity.this,cities);
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        // Started after the overlay is attached, because onPreExecute shows it.
        new CityLoadTask().execute("");
    }

    public class CityLoadTask extends AsyncTask<String, Void, JSONObject[]> {

        @Override
        protected void onPreExecute() {
            loadingOverlay.show();
        }

        /**
         * Builds the login parameters, calls get.cities.php under baseUrl with GET, and copies
         * each entry of the response's items array into cities.
         */
        protected JSONObject[] doInBackground(String... params) {

            apiClient = new ApiClient();

            HashMap<String, String> params2 = new HashMap<>();

            params2.put( "userpass",  "API_PASSWORD_PLACEHOLDER");
            params2.put( "username", "API_USERNAME_PLACEHOLDER");

            Log.d("url",baseUrl + "app/get.cities.php");

            JSONObject json = apiClient.makeHttpRequest(baseUrl + "app/get.cities.php", "GET", params2);

            Log.d("Create Response", json.toString());

            try {

                // Reset first, so that a response without an items array returns null and nothing
                // is shown.
                cities = null;

                JSONArray citiesArray = json.getJSONArray("items");

                cities = new JSONObject[citiesArray.length()];

                for(int i = 0; i < citiesArray.length(); i++){
                    JSONObject city = citiesArray.getJSONObject(i);
                    cities[i] = city;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }

            // Returns the static field, so the same array is kept for searching and also passed to
            // onPostExecute.
            return cities;

        }

        protected void onPostExecute(JSONObject[] cities) {

            // The overlay is hidden even when the load fails; a null result leaves the list
            // unbound.
            loadingOverlay.hide(true);
            if (null != cities) {
                showCities(CityActivity.this,cities);
            }

        }

    }

    /**
     * Looks up listView1 on every call and replaces both the adapter and the click listener, so
     * calling it with another array swaps the whole list. It uses the static currentActivity as
     * the context.
     */
    public static void showCities(final CityActivity activity,JSONObject[] cities) {

        // The preferences go to the click listener together with the same array that the adapter
        // shows.
        final SharedPreferences pref = LinkRouter.getAppPreferences(currentActivity);

        final ListView listCities = (ListView)activity.findViewById ( R.id.listView1 );
        activity.listView = listCities;

        CityAdapter cityAdapter = new CityAdapter(currentActivity, cities);
        listCities.setAdapter(cityAdapter);
        listCities.setOnItemClickListener(new CityItemClickListener( activity,pref,cities));
    }

}
