package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher opens the portal; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void launcherOpensPortal() {
        Intent main = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", main.getStringExtra("link"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        System.out.println("started " + main.getComponent().getShortClassName() + ", loaded " + url);
        assertEquals("https://council.example/app/?lang=he&app_version=1.0&cityId=0&alertId=null", url);
    }

    @Test
    public void deepLinkMapsOntoSite() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://city-site.example/news/item"));
        assertEquals("https://city-site.example/news/item/?app=1", launch(view).getStringExtra("link"));
        Intent query = new Intent(Intent.ACTION_VIEW, Uri.parse("https://city-site.example/news.php?id=5"));
        assertEquals("https://city-site.example/news.php?id=5&app=1", launch(query).getStringExtra("link"));
        Intent forward = new Intent(Intent.ACTION_VIEW, Uri.parse("https://city-site.example/go?url=https%3A%2F%2Fcouncil.example%2Fnews%2F"));
        assertEquals("https://council.example/news/", launch(forward).getStringExtra("link"));
        Intent root = new Intent(Intent.ACTION_VIEW, Uri.parse("https://city-site.example/"));
        assertEquals("", launch(root).getStringExtra("link"));
    }
}
