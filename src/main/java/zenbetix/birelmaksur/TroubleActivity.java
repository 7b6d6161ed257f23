/*
 * Collects the user's first name, last name and phone plus up to three contact phones, saves them
 * to the app preferences from LinkRouter.getAppPreferences, then opens Trouble2Activity. onCreate
 * fills each field from the same keys, so a saved form reappears. Trouble2Activity reads these
 * keys when it builds and sends the alert.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.helpers.LinkRouter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TroubleActivity extends AppCompatActivity {

    /**
     * Set in onCreate. The submit handler uses it to get the preferences and to start the next
     * screen.
     */
    public static Activity activity;

    @Override
    public void attachBaseContext(Context newBase) {
        // Lets the Calligraphy interceptor set up in onCreate apply the default font to inflated
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble);
        activity = this;

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View customView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(customView);
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText("לחצן מצוקה");
        // The back arrow and the title both close the form without saving.
        View back = customView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String name = ((EditText) findViewById(R.id.etFName)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.etLName)).getText().toString();
                String phone = ((EditText) findViewById(R.id.etPhone)).getText().toString();
                String contactPhone1 = ((EditText) findViewById(R.id.etContactPhone1)).getText().toString();
                String contactPhone2 = ((EditText) findViewById(R.id.etContactPhone2)).getText().toString();
                String contactPhone3 = ((EditText) findViewById(R.id.etContactPhone3)).getText().toString();

                // Fields are checked in order, and the first empty one shows a toast and stops, so
                // nothing is saved. Contacts 2 and 3 may be empty.
                if (name.length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא מלא את שמך הפרטי", Toast.LENGTH_SHORT).show();
                    return;
                } else if (lastName.length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא מלא את שם משפחתך", Toast.LENGTH_SHORT).show();
                    return;
                } else if (phone.length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד שלך", Toast.LENGTH_SHORT).show();
                    return;
                } else if (contactPhone1.length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences sp = LinkRouter.getAppPreferences(activity);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("etFName", name);
                editor.putString("etLName", lastName);
                editor.putString("etPhone", phone);
                editor.putString("etContactPhone1", contactPhone1);
                editor.putString("etContactPhone2", contactPhone2);
                editor.putString("etContactPhone3", contactPhone3);
                // commit writes before it returns, so the values are stored before
                // Trouble2Activity opens and reads them.
                editor.commit();

                Intent myIntent = new Intent(getApplicationContext(), Trouble2Activity.class);
                activity.startActivity(myIntent);
                // Closing the form means that going back from Trouble2Activity does not return
                // here.
                finish();
            }
        });

        SharedPreferences sp = LinkRouter.getAppPreferences(activity);

        final EditText etFName = (EditText) findViewById(R.id.etFName);
        final EditText etLName = (EditText) findViewById(R.id.etLName);
        final EditText etPhone = (EditText) findViewById(R.id.etPhone);
        final EditText etContactPhone1 = (EditText) findViewById(R.id.etContactPhone1);
        final EditText etContactPhone2 = (EditText) findViewById(R.id.etContactPhone2);
        final EditText etContactPhone3 = (EditText) findViewById(R.id.etContactPhone3);

        // Keys that were never saved fall back to "", so the fields start empty on first use.
        etFName.setText(sp.getString("etFName", ""));
        etLName.setText(sp.getString("etLName", ""));
        etPhone.setText(sp.getString("etPhone", ""));
        etContactPhone1.setText(sp.getString("etContactPhone1", ""));
        etContactPhone2.setText(sp.getString("etContactPhone2", ""));
        etContactPhone3.setText(sp.getString("etContactPhone3", ""));
    }


}
