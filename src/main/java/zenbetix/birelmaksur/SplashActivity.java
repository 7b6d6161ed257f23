/*
 * Entry screen that turns an incoming deep link into a link extra for MainActivity and then closes
 * itself; with no link data, or an empty or root path, the extra is an empty string.
 */
package zenbetix.birelmaksur;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Zero animation resources turn off the transition into this screen.
        overridePendingTransition(0, 0);
        Uri data = getIntent().getData();

        if (data != null) {
            System.out.println("path: " + data.getPath());
            // A url query parameter takes priority and is passed on without changes.
            if (data.getQueryParameter("url") != null) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("link", data.getQueryParameter("url"));
                startActivity(intent);
            } else if (data.getPath() == null || data.getPath().equals("") || data.getPath().equals("/")) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("link", "");
                startActivity(intent);
            } else {
                // Map the deep link path and query onto the site URL with the app flag
                String url = data.getEncodedQuery() == null ? data.getPath() : data.getPath() + "?" + data.getEncodedQuery();
                if (!url.contains("?")) {
                    url = "https://city-site.example/" + url + "/?app=1";
                } else {
                    url = "https://city-site.example/" + url + "&app=1";
                }
                url = url.replace("//", "/").replace("https:/", "https://");
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("link", url);
                startActivity(intent);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("link", "");
            startActivity(intent);
        }
        // Closed after starting MainActivity, so back does not return to the splash screen.
        finish();
    }
}
