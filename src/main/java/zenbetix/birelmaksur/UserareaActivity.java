/*
 * Runs a phone-and-code login for a personal area. When the stored hash and cellphone preferences
 * are both non-empty, it shows the logged-in panel; otherwise the layout is left as inflated.
 * Submitting a cellphone runs CellphoneCheckTask against profile.php, and on status 1 it swaps to
 * the SMS code panel. A completed code runs OtpLoginTask, which stores the returned user's hash
 * and names in the app preferences and opens the profile. Those preferences are the shared state:
 * logout clears them and openProfile reads them, while both tasks use the activity's loader and
 * apiBaseUrl.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import app.helpers.ApiClient;
import app.helpers.LoadingDialog;
import app.helpers.LinkRouter;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserareaActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so that anonymous listeners and the inner tasks can pass the
     * activity to LinkRouter. It is null until then.
     */
    public Activity activity;

    /**
     * Base address for API calls. The tasks append profile.php directly, so it must end with a
     * slash.
     */
    public String apiBaseUrl;
    public LoadingDialog loader;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors, such as the Calligraphy font one
        // registered in onCreate, act on views inflated through this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userarea);

        apiBaseUrl = "https://service.example/api/";

        // Registers a Calligraphy interceptor so text views get the bundled default font unless
        // their fontPath attribute names another.
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());


        Toolbar toolbar = findViewById(R.id.toolbar);


        // The top bar is inflated separately and added into the toolbar. Both its title and its
        // back button finish the activity.
        View toolbarView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(toolbarView);


        TextView title = toolbarView.findViewById(R.id.title);


        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        activity = this;

        // The loader view is layered into the container and hidden right away. Each task shows it
        // while its request runs and hides it when the result arrives.
        loader = new LoadingDialog(this, getResources().getString(R.string.str_loader));
        RelativeLayout container = findViewById(R.id.container);
        container.addView(loader.view);

        loader.hide(false);

        title.setText("אזור אישי");


        final SharedPreferences preferences = LinkRouter.getAppPreferences(activity);

        EditText input_cellphone = findViewById(R.id.input_cellphone);
        // Prefills the field with the value stored under the phone key, or leaves it empty when
        // there is none.
        input_cellphone.setText(preferences.getString("phone",""));


        Button submit = findViewById(R.id.submit);
        // Either key being empty counts as logged out, and the panels then keep their inflated
        // visibility.
        if(preferences.getString("userarea_hash","").equals("") || preferences.getString("userarea_cellphone","").equals(""))
        {
            //need to show login
        }
        else {
            //need to show profile or cellphone
            RelativeLayout container_logged = findViewById(R.id.container_logged);
            RelativeLayout container_login = findViewById(R.id.container_login);

            TextView user_txt = findViewById(R.id.user_txt);
            // The greeting joins the hello string, the stored first and last names and the action
            // string. A missing name becomes an empty string.
            user_txt.setText(getResources().getString(R.string.str_userarea_hello) + " "+preferences.getString("userarea_fname","") + " " +preferences.getString("userarea_lname","") + " ,\n" + getResources().getString(R.string.str_userarea_action) );



            Button logout_btn = findViewById(R.id.logout_btn);
            Button profile_btn = findViewById(R.id.profile_btn);

            logout_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blanking the four user keys makes the check in onCreate treat the next visit
                    // as logged out. commit writes synchronously before the panels swap.
                    SharedPreferences.Editor editor = LinkRouter.getAppPreferences(activity).edit();
                    editor.putString("userarea_cellphone","");
                    editor.putString("userarea_hash","");
                    editor.putString("userarea_fname","");
                    editor.putString("userarea_lname","");
                    editor.commit();

                    // Fades the logged-in panel out and the login panel in, then focuses the code
                    // field.
                    swapViews(findViewById(R.id.container_login),findViewById(R.id.container_logged));
                    OtpView otpView = (OtpView) findViewById(R.id.otp_view);
                    otpView.requestFocus();
                }
            });

            profile_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile();
                }
            });


            container_login.setVisibility(View.GONE);
            container_logged.setVisibility(View.VISIBLE);
        }

        // The code listener and submit handler are attached in both branches, so login works again
        // after logout without recreating the activity.
        OtpView otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setItemBackground( ContextCompat.getDrawable(this, R.drawable.pin_code));
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyCode(UserareaActivity.this, otp);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCellphone(UserareaActivity.this);
            }
        });

    }


    /**
     * Static helper that takes the activity explicitly. Only input longer than four characters is
     * sent: for example, 0501 gets the error toast, while 05012 starts a CellphoneCheckTask.
     */
    public  static void checkCellphone(UserareaActivity ua)
    {

        EditText input_cellphone = ua.findViewById(R.id.input_cellphone);

        String cellphone = input_cellphone.getText().toString();
        if(cellphone.length() > 4)
        {
            // A String[] passed to the raw execute(Object...) becomes the parameter array itself,
            // which lets doInBackground cast it back to String[].
            ua.new CellphoneCheckTask().execute(new String[]{cellphone});
        }
        else{

            Toast.makeText(ua.getApplicationContext(),ua.getResources().getString(R.string.str_error_cellphone2), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the cellphone from the input field together with the code, but only when the code has
     * exactly four characters. Any other length does nothing.
     */
    public  static void verifyCode(UserareaActivity ua, String otp)
    {

        EditText input_cellphone = ua.findViewById(R.id.input_cellphone);

        String cellphone = input_cellphone.getText().toString();
        if(otp.length() == 4) {
            ua.new OtpLoginTask().execute(new String[]{cellphone, otp});
        }

    }

    /**
     * Asks profile.php about the cellphone. The result is the integer status field, and only 1
     * advances to the code panel.
     */
    public class CellphoneCheckTask extends  AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show();

        }



        @Override
        public Object doInBackground(Object[] p) {
            final String[] params = (String[]) p;
            // Stays 0 when the status field is absent or not an integer, and onPostExecute treats
            // that as failure.
            int success = 0;

            ApiClient apiClient = new ApiClient();


            HashMap<String, String> requestParams = new HashMap<>();

            requestParams.put("cellphone", params[0]);
            JSONObject json = apiClient.makeHttpRequest(apiBaseUrl + "profile.php",
                    "GET", requestParams);
            // check json success tag
            Log.d("Create Response", json.toString());

            try {
                success = json.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }




        @Override
        public void onPostExecute(Object o) {
            // Every path of doInBackground returns the int success, boxed to Integer, so this cast
            // holds.
            Integer success = (Integer)o;

            loader.hide(true);

            if (success == 1) {
                // Shows the SMS panel in place of the cellphone panel and focuses the code field
                // so typing can start at once.
                swapViews(findViewById(R.id.container_sms),findViewById(R.id.container_cellphone));
                OtpView otpView = (OtpView) findViewById(R.id.otp_view);
                otpView.requestFocus();
            } else {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.str_error_cellphone3), Toast.LENGTH_SHORT) .show();
            }
        }

    }

    /**
     * Sends the cellphone and code to profile.php and saves the returned user's hash and names,
     * which openProfile and later visits rely on.
     */
    public class OtpLoginTask extends  AsyncTask{



        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loader.show();
        }


        @Override
        public Object doInBackground(Object[] p) {
            final String[] params = (String[]) p;
            int success = 0;

            ApiClient apiClient = new ApiClient();


            HashMap<String, String> requestParams = new HashMap<>();

            // params[0] is the cellphone and params[1] the code, in the order verifyCode builds
            // them.
            requestParams.put("cellphone", params[0]);
            requestParams.put("secret", params[1]);
            JSONObject json = apiClient.makeHttpRequest(apiBaseUrl + "profile.php",
                    "GET", requestParams);
            // check json success tag

            try {
                success = json.getInt("status");

                // The editor is committed only if the user object and all three of its fields are
                // read. A JSONException before commit leaves the stored values unchanged, while
                // success keeps any status already read.
                SharedPreferences.Editor editor = LinkRouter.getAppPreferences(activity).edit();
                JSONObject obj = json.getJSONObject("user");
                editor.putString("userarea_cellphone",params[0]);
                editor.putString("userarea_hash",obj.getString("hash"));
                editor.putString("userarea_fname",obj.getString("first_name"));
                editor.putString("userarea_lname",obj.getString("last_name"));
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }



        @Override
        public void onPostExecute(Object o) {
            Integer success = (Integer)o;

            loader.hide(true);
            if (success == 1) {
                // openProfile reads the values that doInBackground has just committed.
                openProfile();
            } else {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.str_error_code), Toast.LENGTH_SHORT) .show();
            }
        }

    }

    /**
     * Builds the profile address with the stored cellphone and hash as query parameters, hands it
     * to LinkRouter, then finishes this activity.
     */
    public void openProfile()
    {
        final SharedPreferences preferences = LinkRouter.getAppPreferences(activity);
        LinkRouter.handleUrl(activity,"https://portal.example/moked-profile/?app=1&cellphone="+preferences.getString("userarea_cellphone","") + "&hash="+preferences.getString("userarea_hash",""));
        finish();
    }

    // Fades out the second view, then hides it and fades in the first one
    public void swapViews(final View viewToShow, final View viewToHide)
    {
        // The fade-out runs for 600 ms on an accelerating curve. The fade-in on the other view
        // starts only when it ends, so a full swap takes about 1.2 s.
        Animation animFadeOut   = new AlphaAnimation(1.0f, 0.0f);
        animFadeOut.setInterpolator(new AccelerateInterpolator());
        animFadeOut.setDuration(600);

        AnimationSet animationLightSet = new AnimationSet(false);
        animationLightSet.addAnimation(animFadeOut);

        viewToHide.startAnimation(animationLightSet);


        animationLightSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes between the two fades, so the hidden view stops taking layout
                // space before the shown one fades in.
                viewToHide.setVisibility(View.GONE);
                viewToShow.setVisibility(View.VISIBLE);

                Animation animFadeIn    = new AlphaAnimation(0.0f, 1.0f);
                animFadeIn.setInterpolator(new AccelerateInterpolator());
                animFadeIn.setDuration(600);


                AnimationSet animationLightSet2 = new AnimationSet(false);
                animationLightSet2.addAnimation(animFadeIn);

                viewToShow.startAnimation(animationLightSet2);
            }
        });
    }

}
