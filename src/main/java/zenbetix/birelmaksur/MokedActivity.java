/*
 * The report form: the street field opens StreetActivity, and the picked street is shown on each
 * resume. Submit requires a description. ReportSendTask then posts the user details saved in
 * preferences, the street and the description off the main thread, with the loader covering the
 * screen meanwhile. A status of 1 in the reply closes the form; anything else, including a failed
 * request, leaves it open with an error toast.
 */
package zenbetix.birelmaksur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.helpers.ApiClient;
import app.helpers.LinkRouter;
import app.helpers.LoadingDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The report form: sends a report with the saved details, the picked street and a description to
 * the call centre.
 */
public class MokedActivity extends AppCompatActivity {
    /**
     * Covers the form while a report is sent; it is added to the container in onCreate.
     */
    public LoadingDialog loader;

    /**
     * Wraps the base context so ViewPump interceptors, such as the font one set up in onCreate,
     * apply to views this activity inflates.
     */
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moked);

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        Toolbar topBar = (Toolbar) findViewById(R.id.toolbar);
        View topBarView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        topBar.addView(topBarView);
        TextView title = (TextView) topBarView.findViewById(R.id.title);
        title.setText("דיווח למוקד");
        // The back arrow and the title both close the form.
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        topBar.findViewById(R.id.back).setOnClickListener(close);
        title.setOnClickListener(close);

        this.loader = new LoadingDialog(this, getResources().getString(R.string.str_loader_report));
        ((RelativeLayout) findViewById(R.id.container)).addView(this.loader.view);
        // The loader is visible when made, so it is hidden at once, without a fade, until a send
        // starts.
        this.loader.hide(false);

        findViewById(R.id.etStreet).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MokedActivity.this, StreetActivity.class));
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String description = ((EditText) findViewById(R.id.etDescription)).getText().toString();
                // Only an empty description is refused; one made of spaces passes.
                if (description.length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_error_description), Toast.LENGTH_SHORT).show();
                } else {
                    new ReportSendTask().execute(description);
                }
            }
        });
    }

    /**
     * Runs on first start and again after StreetActivity closes, so the field always shows the
     * stored street, or nothing when none is saved.
     */
    public void onResume() {
        super.onResume();
        // the street picked in StreetActivity
        ((TextView) findViewById(R.id.etStreet)).setText(LinkRouter.getAppPreferences(this).getString("street", ""));
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread, so the network call does not block the UI.
     */
    public class ReportSendTask extends AsyncTask<String, Void, Integer> {

        public void onPreExecute() {
            loader.show();
        }

        public Integer doInBackground(String... params) {
            SharedPreferences user = LinkRouter.getAppPreferences(MokedActivity.this);
            HashMap<String, String> report = new HashMap<>();
            report.put("secret", "YOUR_API_SECRET");
            // Any detail not saved yet goes out as an empty string.
            for (String key : new String[]{"fname", "lname", "phone", "email", "home", "street"}) {
                report.put(key, user.getString(key, ""));
            }
            report.put("description", params[0]);
            JSONObject json = new ApiClient().makeHttpRequest("https://api-host.example/api/send_report.php", "POST", report);
            // optInt yields 0 when status is missing, which includes the empty object ApiClient
            // returns on any failure.
            return json.optInt("status");
        }

        public void onPostExecute(Integer status) {
            loader.hide(true);
            // Only status 1 counts as sent; otherwise the form stays open with its text, so the
            // user can submit again.
            if (status == 1) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_report_sent), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_report_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
