/*
 * Shows the page named by the url intent extra in a WebView with JavaScript enabled, inside a
 * swipe-to-refresh container. Toolbar buttons close the screen or move through the WebView's
 * history. The system back key goes back in that history before it closes the activity. Page
 * titles, refresh and navigation are handled by helper classes that receive this activity, and the
 * navigation helper also receives the refresh container.
 */
package zenbetix.birelmaksur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.LoadingDialog;
import app.helpers.TitleChromeClient;
import app.helpers.RefreshListener;
import app.helpers.WebNavigationClient;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class WebbrowserActivity extends AppCompatActivity {

    /**
     * Created in onCreate. The back and forward buttons and onBackPressed all use it, so they
     * depend on onCreate having run.
     */
    public WebView webView;
    public Activity activity;
    public View toolbarView;

    public LoadingDialog loader;
    public Boolean loading = false;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);

        ViewPump.Builder builder = ViewPump.builder();

        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarView = getLayoutInflater().inflate(R.layout.top_webbrowser, null);
        toolbar.addView(toolbarView);

        final Intent i = getIntent();
        // Null if the extra is missing. It is passed unchanged to loadUrl at the end of onCreate.
        final String url = i.getStringExtra("url");

        ImageView close = toolbarView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView back = toolbarView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there is no earlier page, unlike the system back key, which
                // then closes the screen.
                if(webView.canGoBack())
                {
                    webView.goBack();

                }
            }
        });

        ImageView forward = toolbarView.findViewById(R.id.forward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView.canGoForward())
                {
                    webView.goForward();

                }
            }
        });


        activity = this;

        // The loader view is layered into the container, and this class itself never shows or
        // hides it.
        loader = new LoadingDialog(this,"טוען...");
        RelativeLayout container = findViewById(R.id.container);
        container.addView(loader.view);



        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new TitleChromeClient(this));




        SwipeRefreshLayout swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new RefreshListener(this));
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The navigation client receives the refresh container along with the activity, tying page
        // loads to the swipe indicator's owner.
        webView.setWebViewClient(new WebNavigationClient(this,swipeContainer));


        // Loading starts only after the chrome client, refresh listener and navigation client are
        // attached, so the first page's events reach them.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed()
    {

        // Back steps through page history first and closes the activity only when no earlier page
        // is left.
        if(webView.canGoBack())
        {
            webView.goBack();

        } else{
            finish();
        }

    }


}
