/*
 * Main screen: loads the web app under baseUrl into a WebView set up by LinkRouter, for the device
 * language and the saved city, then routes any link from the launching intent. It opens
 * CityActivity when no city has been saved yet. Back steps through the web history first and needs
 * a second press within two seconds to exit.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.LinkRouter;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public WebView webView;
    public static String baseUrl;
    public Activity currentActivity;
    /**
     * Set by a first back press at the root of the history and cleared by a timer 2000 ms later.
     */
    public boolean exitPending = false;

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // A press at 0 ms shows the toast and a second press at 1500 ms exits, while one at
            // 2500 ms finds the flag cleared and starts over.
            if (exitPending) {
                ExitHelper.exitApp();
            } else {
                exitPending = true;
                Toast.makeText(this, getResources().getString(R.string.str_close), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }

        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        baseUrl = "https://council.example/";
        currentActivity  = this;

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

        final SharedPreferences pref = LinkRouter.getAppPreferences(currentActivity);

        final Intent intent = currentActivity.getIntent();

        webView = (WebView)findViewById(R.id.webView);

        LinkRouter.setupWebView(this.webView, currentActivity,false);

        this.webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consumes every ACTION_MOVE, so the WebView never gets drag gestures and the page
                // cannot be scrolled by touch; taps still get through.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        String lang = "he";

        // Arabic device locales get ar; every other language falls back to he.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            lang = "ar";
        }

        // With he, a saved cityId of 5 and no alertId extra, this loads
        // app/?lang=he&app_version=1.0&cityId=5&alertId=null, because string concatenation turns a
        // null extra into null; with no saved city, cityId is 0.
        this.webView.loadUrl(baseUrl + "app/?lang=" + lang + "&app_version=1.0&cityId=" + pref.getInt("cityId", 0) + "&alertId=" + intent.getStringExtra("alertId"));

        String link = intent.getStringExtra("link");
        if (link != null && !link.equals("")) {
            LinkRouter.handleUrl(currentActivity, link);
        }

        // no city chosen yet
        if (!pref.contains("cityId")) {
            // Started after the main page load, so the picker opens on top of it; the URL above
            // has already used cityId 0, and this screen builds that URL only in onCreate.
            startActivity(new Intent(this, CityActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
