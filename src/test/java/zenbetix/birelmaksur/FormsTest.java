/*
 * Robolectric tests of the forms: the report path from the portal link through the details form,
 * the street list and the report send; the personal details screen; and the distress set-up
 * screen. Each form is checked field by field with submitEachMissing, and saved values are read
 * back from the shared preferences file the app uses.
 */
package zenbetix.birelmaksur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import app.helpers.LinkRouter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 14: the report to the call centre with its street, personal details, distress set-up. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * The same preferences store that the forms write to and the report reads from.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // Runs AsyncTasks inline, so background work finishes before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("BirElmaksurDB", 0);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Submits, and checks the toast of the first missing field after each one is filled in. */
    static void submitEachMissing(Activity activity, int[] fields, String[] toasts) {
        // With fields {fname, lname, phone}, the first submit must toast the fname error, then
        // fname gets "x0", and so on, so the last field holds "x2"; only the final submit, with
        // all fields filled, may finish the screen.
        for (int i = 0; i < fields.length; i++) {
            activity.findViewById(R.id.submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            type(activity, fields[i], "x" + i);
        }
        activity.findViewById(R.id.submit).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Follows the portal's report link to the details form and then the report form, picks a
     * street by searching a list of five down to one, and sends a report.
     */
    @Test
    public void reportGoesToCallCentreWithPickedStreet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears whatever MainActivity started while being set up, so the next lookup returns the
        // intent from handleUrl.
        shadowOf(main).getNextStartedActivity();
        LinkRouter.handleUrl(main, "report");
        Activity details = Robolectric.buildActivity(MokedUserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(details, R.id.etEmail, "samir@mail.example");
        type(details, R.id.etHome, "3");
        submitEachMissing(details, new int[]{R.id.etFName, R.id.etLName, R.id.etPhone}, new String[]{
                details.getString(R.string.str_error_fname), details.getString(R.string.str_error_lname),
                details.getString(R.string.str_error_cellphone)});
        assertEquals("x2", pref.getString("phone", ""));

        ActivityController<MokedActivity> form = Robolectric.buildActivity(MokedActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        MokedActivity moked = form.get();
        moked.findViewById(R.id.etStreet).performClick();
        StreetActivity streets = Robolectric.buildActivity(StreetActivity.class, shadowOf(moked).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ListView) streets.findViewById(R.id.listView1)).getAdapter().getCount());
        ((SearchView) streets.findViewById(R.id.search)).setQuery("זית", false);
        ListView list = streets.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertTrue(streets.isFinishing());

        // Pause and resume make MokedActivity reread the street that the list saved.
        form.pause().resume();
        assertEquals("הזית", ((TextView) moked.findViewById(R.id.etStreet)).getText().toString());
        moked.findViewById(R.id.submit).performClick();
        assertEquals(moked.getString(R.string.str_error_description), ShadowToast.getTextOfLatestToast());
        type(moked, R.id.etDescription, "פנס רחוב שבור");
        moked.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moked.getString(R.string.str_report_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(moked.isFinishing());
        // The file reports.tsv, in the directory named by the stub.dir system property, must have
        // a line with the report's fields tab-separated: the three typed details x0 to x2, then
        // the email, home, picked street and description.
        String reports = Files.readString(Paths.get(System.getProperty("stub.dir"), "reports.tsv"));
        assertTrue(reports, reports.contains("x0\tx1\tx2\tsamir@mail.example\t3\tהזית\tפנס רחוב שבור"));
    }

    /**
     * Fields are prefilled from the fname and email keys. fname is cleared first so the first
     * submit reports it missing, and a successful save shows the updated toast and stores lname.
     */
    @Test
    public void personalDetailsPrefilledAndSaved() {
        pref.edit().putString("fname", "Samir").putString("email", "s@mail.example").commit();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Samir", ((EditText) settings.findViewById(R.id.etFName)).getText().toString());
        assertEquals("s@mail.example", ((EditText) settings.findViewById(R.id.etEmail)).getText().toString());
        type(settings, R.id.etFName, "");
        submitEachMissing(settings, new int[]{R.id.etFName, R.id.etLName, R.id.etPhone}, new String[]{
                settings.getString(R.string.str_error_fname), settings.getString(R.string.str_error_lname),
                settings.getString(R.string.str_error_cellphone)});
        assertEquals(settings.getString(R.string.str_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("x1", pref.getString("lname", ""));
    }

    /**
     * The set-up needs both names, the phone and the first contact. An empty second contact is
     * still stored as an empty string, as the null default shows, and success opens
     * Trouble2Activity.
     */
    @Test
    public void distressSetUpSavesAndOpensButton() {
        TroubleActivity trouble = Robolectric.setupActivity(TroubleActivity.class);
        submitEachMissing(trouble, new int[]{R.id.etFName, R.id.etLName, R.id.etPhone, R.id.etContactPhone1}, new String[]{
                "אנא מלא את שמך הפרטי", "אנא מלא את שם משפחתך", "אנא הזן מספר טלפון נייד שלך",
                "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות"});
        assertEquals("x3", pref.getString("etContactPhone1", ""));
        assertEquals("", pref.getString("etContactPhone2", null));
        assertEquals(Trouble2Activity.class.getName(), shadowOf(trouble).getNextStartedActivity().getComponent().getClassName());
    }
}
