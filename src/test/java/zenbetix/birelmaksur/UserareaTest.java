package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mukesh.OtpView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the personal area's SMS-code login. */
@RunWith(RobolectricTestRunner.class)
public class UserareaTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void submitCellphone(UserareaActivity area, String cellphone) {
        ((EditText) area.findViewById(R.id.input_cellphone)).setText(cellphone);
        area.findViewById(R.id.submit).performClick();
        settle();
    }

    @Test
    public void loginWithSmsCodeThenLogout() {
        UserareaActivity area = Robolectric.setupActivity(UserareaActivity.class);
        submitCellphone(area, "0501");
        assertEquals(area.getString(R.string.str_error_cellphone2), ShadowToast.getTextOfLatestToast());
        submitCellphone(area, "0509999999");
        assertEquals(area.getString(R.string.str_error_cellphone3), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, area.findViewById(R.id.container_sms).getVisibility());

        submitCellphone(area, "0501234567");
        assertEquals(View.VISIBLE, area.findViewById(R.id.container_sms).getVisibility());
        assertEquals(View.GONE, area.findViewById(R.id.container_cellphone).getVisibility());
        OtpView code = area.findViewById(R.id.otp_view);
        code.setText("0000");
        settle();
        assertEquals(area.getString(R.string.str_error_code), ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        settle();
        Intent profile = shadowOf(area).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("https://portal.example/moked-profile/?app=1&cellphone=0501234567&hash=5f2b9c1e", profile.getStringExtra("url"));
        assertTrue(area.isFinishing());

        UserareaActivity again = Robolectric.setupActivity(UserareaActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.container_logged).getVisibility());
        assertTrue(((TextView) again.findViewById(R.id.user_txt)).getText().toString().startsWith("שלום סמיר חסן"));
        again.findViewById(R.id.logout_btn).performClick();
        settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.container_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.container_logged).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.setupActivity(UserareaActivity.class).findViewById(R.id.container_login).getVisibility());
    }
}
