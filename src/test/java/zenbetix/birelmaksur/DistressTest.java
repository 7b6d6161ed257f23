/*
 * Robolectric tests of the distress screen, with shadows that log every SMS and give one fixed
 * geocoder address. The @Before sets up a user with two of three contacts, location permission and
 * telephony, and runs AsyncTasks inline. The tests check that the screen follows location only
 * while resumed and asks for SMS permission first. They also check that it texts each contact the
 * alert and a short link, and still texts when shortening fails or the alert is long.
 */
package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the distress button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DistressTest.SmsLog.class, DistressTest.PlaceGeocoder.class})
public class DistressTest {

    /**
     * Keeps every text message, where Robolectric keeps only the last. As on a phone, a single
     * message past one SMS (70 Hebrew characters) is not sent, and a long one divides into parts
     * of 67.
     */
    @Implements(SmsManager.class)
    public static class SmsLog extends ShadowSmsManager {
        /**
         * Static so it outlives each shadow instance; phone() clears it before every test.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
            // A single message over 70 characters is dropped without a log entry, so a long alert
            // appears only if the code divided it.
            if (text.length() <= 70) {
                sent.add(to + ": " + text);
            }
        }

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // Cuts 67-character pieces: a 140-character text gives pieces at 0, 67 and 134, of
            // lengths 67, 67 and 6.
            for (int i = 0; i < text.length(); i += 67) {
                parts.add(text.substring(i, Math.min(text.length(), i + 67)));
            }
            return parts;
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> delivered) {
            // Logs a multipart send as one joined entry, so a divided alert reads like a single
            // message.
            sent.add(to + ": " + String.join("", parts));
        }
    }

    /** The geocoder's answer for any fix. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Gives the same address for any coordinates, so the expected place text does not depend
         * on the fix.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "הגפן 3");
            address.setLocality("ביר אלמכסור");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private LocationManager locations;

    @Before
    public void phone() {
        // Runs AsyncTask work on the calling thread, so a send finishes during the click and its
        // posted results need only a looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SmsLog.sent.clear();
        // the default SmsManager may have been made before this test's shadows were in place
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new SmsLog());
        app = RuntimeEnvironment.getApplication();
        // The second contact is empty, so every test expects texts to the first and third contacts
        // only.
        app.getSharedPreferences("BirElmaksurDB", 0).edit().putString("etFName", "סמיר").putString("etLName", "חסן")
                .putString("etPhone", "0501234567").putString("etContactPhone1", "0521111111")
                .putString("etContactPhone2", "").putString("etContactPhone3", "0523333333").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    // Pausing must remove the location listener and resuming must add back exactly one. The first
    // alert tap without SEND_SMS only requests it. With it granted, each non-empty contact gets
    // the alert with the geocoded place and then a link message, four entries in all.
    @Test
    public void alertTextsContactsWithPlaceAndShortLink() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(34.79);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<Trouble2Activity> screen = Robolectric.buildActivity(Trouble2Activity.class).setup();
        Trouble2Activity distress = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause();
        assertTrue("no fixes asked for while away", shadowOf(locations).getLocationUpdateListeners().isEmpty());
        screen.resume();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        distress.findViewById(R.id.alert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("asks for SMS first", Manifest.permission.SEND_SMS, shadowOf(distress).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, SmsLog.sent.size());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        distress.findViewById(R.id.alert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String message = "סמיר חסן נמצא במצוקה במקום הגפן 3, ביר אלמכסור.";
        assertEquals(4, SmsLog.sent.size());
        assertEquals("0521111111: " + message, SmsLog.sent.get(0));
        assertTrue(SmsLog.sent.get(1), SmsLog.sent.get(1).matches("0521111111:  פרטים נוספים: https://short.example/\\w+"));
        assertEquals("0523333333: " + message, SmsLog.sent.get(2));
        // The loader is hidden with a fade, so a second of idling lets it reach GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, distress.progressDialog.view.getVisibility());

        AlertDialog sentDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The OK of the sent dialog must finish the distress screen.
        sentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(distress.isFinishing());
    }

    // With both location providers off, the screen opens a settings dialog and locationText takes
    // the expected fallback value; without telephony, an alert tap only shows a toast and sends
    // nothing.
    @Test
    public void noLocationServicesOrTelephony() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Trouble2Activity distress = Robolectric.setupActivity(Trouble2Activity.class);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("לא ידוע", Trouble2Activity.locationText);

        distress.findViewById(R.id.alert).performClick();
        assertEquals("לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SmsLog.sent.size());
    }

    // The shortening result is fed straight to onPostExecute, first null and then an error reply.
    // Each time both contacts still get the alert and no link message, so the count rises by two.
    // The names and place make the alert longer than 70 characters, so it shows in the log only
    // because it was divided.
    @Test
    public void alertGoesOutWhenShortenerFailsAndWhenLong() {
        app.getSharedPreferences("BirElmaksurDB", 0).edit().putString("etFName", "עבד אל-רחמן מוחמד").putString("etLName", "אבו-חמיד אל-עטאונה").commit();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Trouble2Activity distress = Robolectric.setupActivity(Trouble2Activity.class);
        Trouble2Activity.locationText = "שכונה מזרחית, רחוב הרימון 12, ביר אלמכסור";
        distress.lastLocation = new Location(LocationManager.GPS_PROVIDER);
        String message = "0521111111: עבד אל-רחמן מוחמד אבו-חמיד אל-עטאונה נמצא במצוקה במקום שכונה מזרחית, רחוב הרימון 12, ביר אלמכסור.";

        distress.new ShortenUrlTask().onPostExecute(null);
        assertEquals("no link, but the alert", message, SmsLog.sent.get(0));
        assertEquals(2, SmsLog.sent.size());
        distress.new ShortenUrlTask().onPostExecute("{\"error\": {\"code\": 403}}");
        assertEquals(message, SmsLog.sent.get(2));
        assertEquals(4, SmsLog.sent.size());
    }
}
