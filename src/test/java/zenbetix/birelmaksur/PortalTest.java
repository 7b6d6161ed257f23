package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 3: the portal home and the city chooser. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static MainActivity portal(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void homeLoadsRoutesAndExitsOnSecondBack() {
        RuntimeEnvironment.getApplication().getSharedPreferences("BirElmaksurDB", 0).edit().putInt("cityId", 4).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("alertId", "17").putExtra("link", "settings-app");
        MainActivity main = portal(intent);
        WebView web = main.webView;
        assertEquals("https://council.example/app/?lang=he&app_version=1.0&cityId=4&alertId=17", shadowOf(web).getLastLoadedUrl());
        assertEquals("no plain-HTTP scripts in secure pages", WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull("a city is saved: no chooser", shadowOf(main).getNextStartedActivity());

        shadowOf(web).getWebViewClient().onPageFinished(web, "https://council.example/app/");
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipeContainer), "mListener");
        pull.onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertEquals(main.getString(R.string.str_close), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotExit() {
        MainActivity main = portal(new Intent());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicDeviceGetsArabicPortal() {
        assertTrue(shadowOf(portal(new Intent()).webView).getLastLoadedUrl().contains("?lang=ar&"));
    }

    @Test
    public void chooseCityReloadsPortal() {
        MainActivity main = portal(new Intent());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), chooser.getComponent().getClassName());

        CityActivity city = Robolectric.buildActivity(CityActivity.class, chooser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = city.findViewById(R.id.listView1);
        assertEquals(4, list.getAdapter().getCount());
        ((SearchView) city.findViewById(R.id.search)).setQuery("נצ", false);
        list = city.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        assertTrue(city.isFinishing());
        Intent reopen = shadowOf(city).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("https://council.example/app/?lang=he&app_version=1.0&cityId=4&alertId=null",
                shadowOf(portal(reopen).webView).getLastLoadedUrl());
    }

    @Test
    public void pickersFilterTypedBeforeTheirListLoads() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        CityActivity.cities = null;
        StreetActivity.streets = null;
        CityActivity city = Robolectric.setupActivity(CityActivity.class);
        ((SearchView) city.findViewById(R.id.search)).setQuery("נצ", false);
        assertNull(((ListView) city.findViewById(R.id.listView1)).getAdapter());
        StreetActivity street = Robolectric.setupActivity(StreetActivity.class);
        ((SearchView) street.findViewById(R.id.search)).setQuery("זית", false);
        assertNull(((ListView) street.findViewById(R.id.listView1)).getAdapter());
    }
}
