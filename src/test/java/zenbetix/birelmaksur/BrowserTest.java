/*
 * Robolectric tests of the in-app browser, the web browser and web-form file upload. Each activity
 * is started with a url extra. The tests then call its WebView's client callbacks directly through
 * the shadow to act out page events, permission grants and picker results.
 */
package zenbetix.birelmaksur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8 to 10: the in-app browser, the web browser and file upload from a web form. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Takes the activity through create, start and resume, with the url extra that the screens
     * load on creation.
     */
    private static <T extends Activity> T open(Class<T> type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Checks that the first load uses the url extra, that setTitle shows in the toolbar title,
     * that back goes through web history before closing, and that an empty title closes the
     * screen.
     */
    @Test
    public void inAppBrowserTitleBackAndClose() {
        BrowserActivity browser = open(BrowserActivity.class, "https://council.example/news/");
        WebView web = browser.webView;
        assertEquals("https://council.example/news/", shadowOf(web).getLastLoadedUrl());
        browser.setTitle("חדשות");
        assertEquals("חדשות", ((TextView) browser.findViewById(R.id.title)).getText().toString());

        // With history, the back press steps the WebView back once and the screen stays open;
        // without it, the toolbar back closes the screen.
        shadowOf(web).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(web).setCanGoBack(false);
        browser.findViewById(R.id.back).performClick();
        assertTrue(browser.isFinishing());

        BrowserActivity empty = open(BrowserActivity.class, "https://council.example/x");
        empty.setTitle("");
        assertTrue(empty.isFinishing());
    }

    /**
     * Reads the resource id that a toolbar icon's drawable was made from, which tells the gray
     * icon from the active one.
     */
    private static int drawableOf(WebbrowserActivity browser, int id) {
        return shadowOf(((ImageView) browser.toolbarView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void webBrowserControls() {
        WebbrowserActivity browser = open(WebbrowserActivity.class, "https://council.example/page");
        WebView web = browser.webView;
        assertEquals("https://council.example/page", shadowOf(web).getLastLoadedUrl());

        // A page start shows the loader and a finish hides it with a fade, so idling a second lets
        // the 300 ms fade and its end action run before the check.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://council.example/page", null);
        assertEquals(View.VISIBLE, browser.loader.view.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://council.example/page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, browser.loader.view.getVisibility());
        // With no history either way, both arrows show gray.
        assertEquals(R.drawable.back_gray, drawableOf(browser, R.id.back));
        assertEquals(R.drawable.forward_gray, drawableOf(browser, R.id.forward));

        // Icons are refreshed on page finish, so back turns active only after canGoBack changes
        // and another page finishes.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://council.example/next");
        assertEquals(R.drawable.back, drawableOf(browser, R.id.back));
        browser.toolbarView.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        browser.toolbarView.findViewById(R.id.forward).performClick();
        assertEquals("no forward history", 0, shadowOf(web).getGoForwardInvocations());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "עמוד");
        assertEquals("עמוד", ((TextView) browser.toolbarView.findViewById(R.id.title)).getText().toString());

        // The listener is read from the layout's private mListener field and called to act out a
        // pull to refresh, which must reload the page.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(browser.findViewById(R.id.swipeContainer), "mListener");
        pull.onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        browser.toolbarView.findViewById(R.id.close).performClick();
        assertTrue(browser.isFinishing());
    }

    /**
     * The web browser sends tel links to the dialer, and sends a link with blank=1 and a mailto
     * link out of the app. The mailto one goes through a chooser wrapping a SENDTO intent, with
     * subject and body taken from its query. Other site links load in the browser itself.
     */
    @Test
    public void webBrowserOwnLinks() {
        WebbrowserActivity browser = open(WebbrowserActivity.class, "https://council.example/page");
        WebView web = browser.webView;
        ShadowActivity shadow = shadowOf(browser);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0501234567"));
        assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://site.example/page?blank=1");
        assertEquals("https://site.example/page?blank=1", shadow.getNextStartedActivity().getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:moked@council.example?subject=Hi&body=Text");
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://council.example/other");
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://council.example/other", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Each try asks for one permission, camera first and then storage, and returns false. Only
     * with both granted does the call return true and start a chooser for result with request code
     * 1.
     */
    @Test
    public void fileUploadAsksPermissionsThenReturnsThePick() {
        BrowserActivity browser = open(BrowserActivity.class, "https://council.example/form");
        WebView web = browser.webView;
        List<Uri[]> picked = new ArrayList<>();
        // Collects every value handed to the page's callback, in order.
        ValueCallback<Uri[]> callback = picked::add;

        assertFalse(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        assertEquals(Manifest.permission.CAMERA, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1, chooser.requestCode);
        // A cancel still answers the callback, with null; an OK result hands back its data URI as
        // a one-element array.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("a cancel answers the page", 1, picked.size());
        assertNull(picked.get(0));

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        chooser = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/5")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/photo/5")}, picked.get(1));
    }
}
