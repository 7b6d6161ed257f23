package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import app.helpers.LinkRouter;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import kotlin.jvm.internal.Reflection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 8 and 18: links the portal hands to LinkRouter.handleUrl, and its reflection helpers. */
@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {

    private Application app;
    private MainActivity main;

    @Before
    public void openPortal() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        LinkRouter.getAppPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit().putInt("cityId", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands the link to the portal's WebView client, as a tap on it does, and returns what it started. */
    private Intent tap(String url) {
        WebView web = main.webView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertView(String data, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void linksThatLeaveTheApp() {
        Intent dial = tap("tel:0501234567");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0501234567", dial.getDataString());
        assertView("whatsapp://send?text=hi", tap("whatsapp://send?text=hi&app=1"));
        Intent mail = tap("mailto:moked@council.example?subject=x&app=1");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:moked@council.example?subject=x", mail.getDataString());
        assertView("geo:31.2,34.8", tap("geo:31.2,34.8"));
        assertView("https://site.example/page?blank=1", tap("https://site.example/page?blank=1"));
        assertView("https://other.example/", tap("https://site.example/go?blank=https%3A%2F%2Fother.example%2F"));
        assertView("https://other.example/x", tap("blank:https://other.example/x"));

        Intent sms = tap("https://site.example/?smssent=1&sms_to=0521112222");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0521112222", sms.getStringExtra("address"));
        Intent contact = tap("https://site.example/?addcontact=1&name_txt=Samir&mobile_txt=0521112222&email_txt=s%40x.example");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Samir", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0521112222", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("s@x.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        tap("https://site.example/?copytoclipboard=1&copy_txt=04-1234567");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("04-1234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.str_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppsGetToastOrStorePage() {
        shadowOf(app).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "Store";
        Intent wazePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(wazePage, store);

        assertEquals(null, tap("whatsapp://send?text=hi"));
        assertEquals(app.getString(R.string.str_error_whatsapp), ShadowToast.getTextOfLatestToast());
        assertView("market://details?id=com.waze", tap("waze://?ll=31.2,34.8&navigate=yes"));
    }

    @Test
    public void facebookSharerOpensShareDialogWithoutAppFlag() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Intent share = tap("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("https://council.example/news/?id=3&app=1"));
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        String params = String.valueOf(share.getExtras());
        assertTrue(params, params.contains("https://council.example/news/?id=3"));
        assertFalse(params, params.contains("app=1"));
    }

    @Test
    public void portalLinksOpenNativeScreens() {
        assertEquals(MokedUserActivity.class.getName(), tap("report").getComponent().getClassName());
        assertEquals(UserareaActivity.class.getName(), tap("https://site.example/moked-profile/?login=1").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tap("https://site.example/settings-app/").getComponent().getClassName());
        assertEquals(TroubleActivity.class.getName(), tap("https://site.example/alert-app/").getComponent().getClassName());

        LinkRouter.getAppPreferences(main).edit().putString("etFName", "Samir").putString("etPhone", "0501234567")
                .putString("etContactPhone1", "0527654321").putString("fname", "Samir").putString("lname", "Hasan")
                .putString("phone", "0501234567").commit();
        assertEquals(Trouble2Activity.class.getName(), tap("https://site.example/alert-app/").getComponent().getClassName());
        assertEquals(MokedActivity.class.getName(), tap("https://site.example/app-report/").getComponent().getClassName());

        assertEquals(null, tap("https://site.example/app-report/?options=1"));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        assertEquals(UserareaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap("https://site.example/app-report/?options=1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MokedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap("https://site.example/?closeactivity=1");
        assertTrue(main.isFinishing());
    }

    @Test
    public void eventLinkSavesToCalendar() throws Exception {
        Intent event = tap("https://village-portal.example/app/get.events.php?id=7");
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.parse("2027-03-14 18:30").getTime(), event.getLongExtra("beginTime", 0));
        assertEquals("ערב תרבות", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("המתנ\"ס", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(app.getString(R.string.str_event_saved), ShadowToast.getTextOfLatestToast());

        // no time: noon
        assertEquals(format.parse("2027-04-02 12:00").getTime(),
                tap("https://village-portal.example/app/get.events.php?id=8").getLongExtra("beginTime", 0));

        assertEquals(null, tap("https://village-portal.example/app/get.events.php?id=99"));
        assertEquals(app.getString(R.string.str_event_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherLinksOpenTheBrowsers() {
        Intent page = tap("https://council.example/news/");
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://council.example/news/", page.getStringExtra("url"));
        assertEquals(WebbrowserActivity.class.getName(), tap("https://council.example/?webbrowser=1").getComponent().getClassName());
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fcouncil.example%2Fa.pdf",
                tap("https://council.example/a.pdf").getStringExtra("url"));
        assertEquals("https://council.example/a.pdf?binaapdf=1", tap("https://council.example/a.pdf?binaapdf=1").getStringExtra("url"));
    }

    public static class Target {
        public String name = "";
    }

    @Test
    public void reflectionHelpers() throws Exception {
        Target target = new Target();
        Field field = Target.class.getField("name");
        LinkRouter.setFieldValue(field, target, "set");
        assertEquals("set", target.name);
        try {
            LinkRouter.setFieldValue(field, target, null);
            fail("a null value is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("value"));
        }
        assertEquals(Integer.class, LinkRouter.getJavaClass(Reflection.getOrCreateKotlinClass(int.class)));
        assertEquals(String.class, LinkRouter.getJavaClass(Reflection.getOrCreateKotlinClass(String.class)));
    }
}
