/*
 * Lets the user edit their stored name, phone and email: onCreate fills four fields from the app's
 * shared preferences, and the submit button calls validateAndSave, which checks the required
 * fields and writes them back. It uses the same keys as MokedUserActivity but leaves home and
 * street untouched. onCreate must run first, since it assigns the activity field that
 * validateAndSave uses to reach the preferences.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.LoadingDialog;
import app.helpers.LinkRouter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingsActivity extends AppCompatActivity {
    public Activity activity;
    /**
     * Loading overlay added to the container layout in onCreate; this class only creates it and
     * hides it.
     */
    public LoadingDialog loader;

    /**
     * Same required-field order as the report form: first name, last name, phone, each checked
     * only for zero length. The first empty one produces a toast and returns without saving; email
     * may be empty and is then stored as an empty string.
     */
    public static void validateAndSave(SettingsActivity settings) {
        String fname = ((EditText) settings.findViewById(R.id.etFName)).getText().toString();
        String lname = ((EditText) settings.findViewById(R.id.etLName)).getText().toString();
        String phone = ((EditText) settings.findViewById(R.id.etPhone)).getText().toString();
        String email = ((EditText) settings.findViewById(R.id.etEmail)).getText().toString();
        
        if (fname.length() == 0) {
            Toast.makeText(settings.getApplicationContext(), settings.getResources().getString(R.string.str_error_fname), Toast.LENGTH_SHORT).show();
        } else if (lname.length() == 0) {
            Toast.makeText(settings.getApplicationContext(), settings.getResources().getString(R.string.str_error_lname), Toast.LENGTH_SHORT).show();
        } else if (phone.length() == 0) {
            Toast.makeText(settings.getApplicationContext(), settings.getResources().getString(R.string.str_error_cellphone), Toast.LENGTH_SHORT).show();
        } else {
            // Only the four keys edited here are written; any stored home or street value is kept
            // as it was.
            SharedPreferences.Editor editor = LinkRouter.getAppPreferences(settings.activity).edit();
            editor.putString("fname", fname);
            editor.putString("lname", lname);
            editor.putString("phone", phone);
            editor.putString("email", email);
        
            editor.commit();
            // Success toast, then the screen closes and the user returns to whatever opened it.
            Toast.makeText(settings.getApplicationContext(), settings.getResources().getString(R.string.str_updated), Toast.LENGTH_SHORT).show();
            settings.finish();
        }
    }

    public void attachBaseContext(Context base){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Same global ViewPump and Calligraphy setup as the other screens, with the bundled
        // OpenSansHebrew font as default.
        ViewPump.Builder builder = ViewPump.builder();
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        final CalligraphyInterceptor interceptor = new CalligraphyInterceptor(config);
        builder.addInterceptor(interceptor);

        ViewPump injector = builder.build();
        ViewPump.init(injector);

        Toolbar topBar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent and attached to the toolbar; its title is set further down,
        // after the loader is created.
        View topBarView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        topBar.addView(topBarView);
        TextView title = (TextView) topBarView.findViewById(R.id.title);
        topBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                SettingsActivity.this.finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        this.activity = this;
        // The loader's view is placed inside the container so it can overlay the form.
        this.loader = new LoadingDialog(this, getResources().getString(R.string.str_loader));
        ((RelativeLayout) findViewById(R.id.container)).addView(this.loader.view);
        this.loader.hide(false);
        // The title comes from a string resource, not from a literal.
        title.setText(getResources().getString(R.string.str_info));
        
        final EditText etFName = (EditText) findViewById(R.id.etFName);
        final EditText etLName = (EditText) findViewById(R.id.etLName);
        final EditText etPhone = (EditText) findViewById(R.id.etPhone);
        final EditText etEmail = (EditText) findViewById(R.id.etEmail);

        // Fields are filled from the preferences after activity is assigned, since that field is
        // passed here.
        SharedPreferences user = LinkRouter.getAppPreferences(this.activity);

        etFName.setText(user.getString("fname", ""));
        etLName.setText(user.getString("lname", ""));
        etPhone.setText(user.getString("phone", ""));
        etEmail.setText(user.getString("email", ""));

        // The submit button is the only path to saving; leaving through back or the title discards
        // edits.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsActivity.validateAndSave(SettingsActivity.this);
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The returned preferences are not used here
        LinkRouter.getAppPreferences(this.activity);
    }
}
