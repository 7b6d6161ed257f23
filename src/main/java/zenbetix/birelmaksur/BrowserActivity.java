/*
 * Secondary screen that shows one URL, passed as the url extra, in a WebView set up by LinkRouter
 * under a custom toolbar. Back presses and taps on the toolbar's back arrow or title step back
 * through the web history, and close the screen once that history is empty. It also returns file
 * chooser results to the page through the static upload callbacks and photo path kept on
 * LinkRouter, clearing each callback after one use.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.LinkRouter;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class BrowserActivity extends AppCompatActivity {

    public Activity hostActivity;
    public WebView webView;
    public Toolbar toolbar;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Used by the system back key and both toolbar listeners, so all three behave the same.
     */
    public void navigateBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    /**
     * Answers file chooser request code 1. From Lollipop on, a null intent means the camera was
     * used and the stored photoPath is returned; otherwise the picked data string is returned.
     * Older versions use the single-Uri callback instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("temp","temp");

        super.onActivityResult(requestCode, resultCode, intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stays null for a cancel, a failure or another request code, and that null is still
            // passed to any pending callback below.
            Uri[] results = null;

            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    if (null == LinkRouter.fileUploadCallbacks) {
                        return;
                    }
                    if (intent == null) {
                        //Capture Photo if no image available
                        if (LinkRouter.photoPath != null) {
                            results = new Uri[]{Uri.parse(LinkRouter.photoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }

            // A cancel hands back null, so that the page can open the chooser again
            if (LinkRouter.fileUploadCallbacks != null) {
                LinkRouter.fileUploadCallbacks.onReceiveValue(results);
            }

            // Cleared after every result so a callback is answered only once.
            LinkRouter.fileUploadCallbacks = null;
        } else {
            if (requestCode == 1) {
                if (null == LinkRouter.fileUploadCallback) {
                    return;
                }
                // A cancel or a missing intent hands back null.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                LinkRouter.fileUploadCallback.onReceiveValue(result);

                LinkRouter.fileUploadCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.navigateBack();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_browser);

        hostActivity = this;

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

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        // add top bar
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and then added to the toolbar, so the title and back views are
        // looked up through the toolbar afterwards.
        View toolbarView = inflater.inflate(R.layout.top_bar1, null);
        toolbar.addView(toolbarView);

        final TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.title);

        final View backBtn = toolbar.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateBack();
            }
        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateBack();
            }
        });

        String url = getIntent().getStringExtra("url");

        // Placeholder text shown until setTitle replaces it.
        toolbarTitle.setText("טוען...");

        this.webView = (WebView) findViewById(R.id.webView);

        LinkRouter.setupWebView(webView, hostActivity,true);

        webView.loadUrl(url);

    }

    /**
     * Copies the activity title into the toolbar. An empty title finishes the screen, but the
     * toolbar text is still set because the method goes on after finish.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        if (title.equals("")) {
            finish();
        }

        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.title);

        toolbarTitle.setText(title);
    }

}
