package app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenbetix.birelmaksur.R;
import zenbetix.birelmaksur.WebbrowserActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebNavigationClient extends WebViewClient {

    /**
     * Host activity whose loading flag, loader, toolbar view and WebView the callbacks read and
     * update; its activity field is the context used to start every outside intent.
     */
    public final WebbrowserActivity activity;
    /**
     * Pull-to-refresh widget whose spinner is used instead of the loader while the activity's
     * loading flag is set.
     */
    public final SwipeRefreshLayout refreshLayout;


    public WebNavigationClient(
            WebbrowserActivity activity,
            SwipeRefreshLayout refreshLayout
    ) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A true loading flag selects the refresh spinner, otherwise the full loader;
        // onPageStarted makes the same test, so one load shows and hides the same indicator.
        if (activity.loading) {
            refreshLayout.setRefreshing(false);
        } else {
            activity.loader.hide(true);
        }

        ImageView back = (ImageView)activity.toolbarView.findViewById(R.id.back);
        // Grey arrow icons mark an empty back or forward history, and both are refreshed after
        // every finished page.
        back.setImageResource(activity.webView.canGoBack() ? R.drawable.back : R.drawable.back_gray);

        ImageView forward = (ImageView)activity.toolbarView.findViewById(R.id.forward);
        forward.setImageResource(activity.webView.canGoForward() ? R.drawable.forward : R.drawable.forward_gray);

        // Cleared only after the indicator is hidden, so the next load uses the full loader unless
        // the flag is set again before that load starts.
        activity.loading = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (activity.loading) {
            refreshLayout.setRefreshing(true);
        } else {
            activity.loader.show();
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // phone call
        if (url.startsWith("tel:")) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.activity.startActivity(callIntent);
            return true;
        }

        if (url.startsWith("whatsapp://")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.activity.startActivity(sendIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                // The link is consumed even when no app can take it, so the WebView never tries to
                // load the scheme itself.
                Toast.makeText(activity.activity, "WhatsApp לא מותקנת אפליקציית על המכשיר", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // open link blank
        if (url.contains("?blank=") && !url.contains("?blank=1")) {
            Uri uri = Uri.parse(url);
            String blankUrl = uri.getQueryParameter("blank");
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(blankUrl));
            activity.activity.startActivity(i);
            return true;
        }

        // Here the whole URL, marker included, is opened in an outside app.
        if (url.contains("?blank=1")) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(uri);
            activity.activity.startActivity(i);
            return true;
        }

        // Matched anywhere in the URL and ahead of the later waze: prefix test; when no app can
        // handle it, the store listing URI is opened instead.
        if (url.contains("waze://")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.activity.startActivity(sendIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                activity.activity.startActivity(sendIntent);
                return true;
            }
        }

        // mailto
        if (url.startsWith("mailto:")) {
            Uri uri = Uri.parse(url);
            MailTo mail = MailTo.parse(url);
            String subject = mail.getSubject();
            String body = mail.getBody();
            // Subject and body are taken from the mailto query and copied into extras only when
            // non-empty; the chooser lets the user pick the mail app.
            Intent mailto = new Intent(Intent.ACTION_SENDTO);
            mailto.setType("text/plain");
            if (!TextUtils.isEmpty(subject)) {
                mailto.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(body)) {
                mailto.putExtra(Intent.EXTRA_TEXT, body);
            }
            mailto.setData(uri);
            activity.activity.startActivity(Intent.createChooser(mailto, "בחר אפליקציה"));
            return true;
        }

        // "blank:<scheme>:<rest>" link opened outside the app
        if (url.startsWith("blank:")) {
            String[] linkParts = url.split(":", 3);

            Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(linkParts[1] + ":" + linkParts[2]));
            activity.activity.startActivity(webIntent);
            return true;
        }

        if (url.startsWith("geo:")) {
            activity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        if (url.startsWith("waze:")) {
            activity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        if (url.startsWith("whatsapp:")) {

            // Expects whatsapp:<text>:<id>: for whatsapp:Hi%20all:42 the text decodes to Hi all,
            // and 42 becomes the last path segment of the fixed article link appended after it.
            String[] linkParts = url.split(":");
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            // Restricted to that package and then wrapped in a chooser.
            whatsappIntent.setPackage("com.whatsapp");

            try {
                String shareText = URLDecoder.decode(linkParts[1], "UTF-8");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + " http://www.sharesite.example/articles/" + linkParts[2] + "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            activity.activity.startActivity(Intent.createChooser(whatsappIntent, "שתף עם"));
            return true;
        }

        // Returning true after loading here keeps every navigation under this method's control,
        // instead of letting the WebView load the URL on its own.
        view.loadUrl(url);

        return true;
    }

}
