package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: an opened push notification opens the portal with its alert. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void openedNotificationOpensPortalWithAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject notification = new JSONObject()
                .put("alert", "הודעה")
                .put("custom", new JSONObject().put("i", "5d1b0c6e-0000-4000-8000-000000000001").put("a", new JSONObject().put("alertId", "42")));
        OneSignal.handleNotificationOpen(app, new JSONArray().put(notification), false, "5d1b0c6e-0000-4000-8000-000000000001");
        shadowOf(Looper.getMainLooper()).idle();

        Intent portal = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("42", portal.getStringExtra("alertId"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, portal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
