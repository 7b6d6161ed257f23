package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
    public static Activity currentActivity;
    public static JSONObject[] filteredStreets;
    public static JSONObject[] streets;
    public ApiClient apiClient;
    public String baseUrl;
    public Boolean filtering;
    public ListView listView;
    public LoadingDialog loader;

    public class StreetLoadTask extends AsyncTask<String, Void, JSONObject[]> {


        public void onPreExecute() {
            StreetActivity.this.loader.show();
        }

        public JSONObject[] doInBackground(String... params) {

            StreetActivity.this.apiClient = new ApiClient();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("secret", "YOUR_API_SECRET");
            Log.d("url", StreetActivity.this.baseUrl + "get_streets.php");
            JSONObject response = StreetActivity.this.apiClient.makeHttpRequest(StreetActivity.this.baseUrl + "get_streets.php", "GET", postDataParams);
            Log.d("Create Response", response.toString());
            StreetActivity.streets = null;

            try {
                JSONArray streetsArray = response.getJSONArray("streets");
                StreetActivity.streets = new JSONObject[streetsArray.length()];
                for (int i = 0; i < streetsArray.length(); i++) {
                    StreetActivity.streets[i] = streetsArray.getJSONObject(i);
                }
                return StreetActivity.streets;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }

            return StreetActivity.streets;
        }

        public void onPostExecute(JSONObject[] streets) {
            StreetActivity.this.loader.hide(true);
            if (streets != null) {
                StreetActivity.showStreets(StreetActivity.this, streets);
            }
        }
    }

    public static void showStreets(StreetActivity street, JSONObject[] streets) {
        SharedPreferences user = LinkRouter.getAppPreferences(currentActivity);
        street.listView = (ListView) street.findViewById(R.id.listView1);
        street.listView.setAdapter(new StreetAdapter(currentActivity, streets));
        street.listView.setOnItemClickListener(new StreetItemClickListener(street, user, streets));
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
        this.baseUrl = "https://api-host.example/api/";

        currentActivity = this;
        ViewGroup topBar = (Toolbar) findViewById(R.id.toolbar);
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
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                int i;
                // Nothing to filter until the list has loaded
                if (StreetActivity.streets == null) {
                    return false;
                }
                if (newText.equals("")) {
                    StreetActivity.this.filtering = Boolean.valueOf(false);
                    StreetActivity.showStreets(StreetActivity.this, StreetActivity.streets);
                } else {
                    // Keep only the streets whose name contains the query
                    ArrayList<JSONObject> filteredStreets = new ArrayList<>();
                    for (i = 0; i < StreetActivity.streets.length; i++) {
                        try {
                            if (StreetActivity.streets[i].getString("name").contains(newText)) {
                                filteredStreets.add(StreetActivity.streets[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject[] filteredStreetsObjectList = new JSONObject[filteredStreets.size()];
                    for (i = 0; i < filteredStreets.size(); i++) {
                        filteredStreetsObjectList[i] = filteredStreets.get(i);
                    }

                    StreetActivity.filteredStreets = filteredStreetsObjectList;
                    StreetActivity.this.filtering = Boolean.valueOf(true);
                    StreetActivity.showStreets(StreetActivity.this, StreetActivity.filteredStreets);
                }
                return false;
            }
        });

        new StreetLoadTask().execute(new String[]{""});


    }
}
