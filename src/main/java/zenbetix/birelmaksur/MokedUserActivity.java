/*
 * Shows a contact form prefilled from the app's shared preferences, checks that first name, last
 * name and phone are filled in, saves all six fields back under fixed keys and then opens
 * MokedActivity. onCreate sets up fonts, the toolbar and the fields, and stores this in the
 * activity field; validateAndSave, run by the submit button, reads the fields again by id and
 * relies on that field already being set. The keys fname, lname, phone and email are the same ones
 * SettingsActivity reads and writes, so an edit on either screen shows up on the other.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.LinkRouter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MokedUserActivity extends AppCompatActivity {
    public Activity activity;

    /**
     * Checks first name, then last name, then phone, and shows a toast only for the first empty
     * one; nothing is saved in that case. Home, street and email may be empty. Only length is
     * tested, so a phone of a single space passes.
     */
    public static void validateAndSave(MokedUserActivity user) {
        String fname = ((EditText) user.findViewById(R.id.etFName)).getText().toString();
        String lname = ((EditText) user.findViewById(R.id.etLName)).getText().toString();
        String phone = ((EditText) user.findViewById(R.id.etPhone)).getText().toString();
        String home = ((EditText) user.findViewById(R.id.etHome)).getText().toString();
        String street = ((EditText) user.findViewById(R.id.etStreet)).getText().toString();
        String email = ((EditText) user.findViewById(R.id.etEmail)).getText().toString();

        if (fname.length() == 0) {
            Toast.makeText(user.getApplicationContext(), user.getResources().getString(R.string.str_error_fname), Toast.LENGTH_SHORT).show();
        } else if (lname.length() == 0) {
            Toast.makeText(user.getApplicationContext(), user.getResources().getString(R.string.str_error_lname), Toast.LENGTH_SHORT).show();
        } else if (phone.length() == 0) {
            Toast.makeText(user.getApplicationContext(), user.getResources().getString(R.string.str_error_cellphone), Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when all three required fields are non-empty; user.activity is the
            // reference onCreate assigned, so this must not run before onCreate.
            SharedPreferences.Editor editor = LinkRouter.getAppPreferences(user.activity).edit();
            editor.putString("fname", fname);
            editor.putString("lname", lname);
            editor.putString("phone", phone);
            editor.putString("home", home);
            editor.putString("street", street);
            editor.putString("email", email);
        
            // commit writes synchronously, so MokedActivity, started on the next lines, already
            // sees the new values.
            editor.commit();
            Intent intent = new Intent(user.activity, MokedActivity.class);
            user.activity.startActivity(intent);
            // Finishing the form takes it off the back stack, so pressing back in MokedActivity
            // does not return here.
            user.finish();
        }
    }

    /**
     * Wrapping the base context lets ViewPump interceptors act on every view this activity
     * inflates.
     */
    public void attachBaseContext(Context base){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moked_user);


        // Configures ViewPump globally with a Calligraphy interceptor: views get the bundled
        // OpenSansHebrew font by default, and a view can name another font through the fontPath
        // attribute.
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
        // Inflated with no parent and then added to the toolbar, so the toolbar decides the layout
        // of the custom bar.
        View topBarView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        topBar.addView(topBarView);
        TextView title = (TextView) topBarView.findViewById(R.id.title);
        title.setText("דיווח למוקד");
        // The back button and the title both close the screen.
        topBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                MokedUserActivity.this.finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MokedUserActivity.this.finish();
            }
        });

        // Must be assigned before the submit button can be pressed, because validateAndSave reads
        // preferences and starts the next screen through this field.
        this.activity = this;
        SharedPreferences user = LinkRouter.getAppPreferences(this);

        final EditText etFName = (EditText) findViewById(R.id.etFName);
        final EditText etLName = (EditText) findViewById(R.id.etLName);
        final EditText etPhone = (EditText) findViewById(R.id.etPhone);
        final EditText etHome = (EditText) findViewById(R.id.etHome);
        final EditText etStreet = (EditText) findViewById(R.id.etStreet);
        final EditText etEmail = (EditText) findViewById(R.id.etEmail);

        // A key that was never saved reads as an empty string, so a first-time user sees blank
        // fields.
        etFName.setText(user.getString("fname", ""));
        etLName.setText(user.getString("lname", ""));
        etPhone.setText(user.getString("phone", ""));
        etHome.setText(user.getString("home", ""));
        etStreet.setText(user.getString("street", ""));
        etEmail.setText(user.getString("email", ""));

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MokedUserActivity.validateAndSave(MokedUserActivity.this);
            }
        });
    }
}
