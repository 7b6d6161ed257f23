/*
 * Copies each page title the WebView reports into the title TextView inside WebbrowserActivity's
 * toolbar. Null or empty titles are skipped, so a page without one leaves the previous text
 * showing.
 */
package app.helpers;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import zenbetix.birelmaksur.R;
import zenbetix.birelmaksur.WebbrowserActivity;

public class TitleChromeClient extends WebChromeClient {
    public final WebbrowserActivity activity;

    public TitleChromeClient(WebbrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) activity.toolbarView.findViewById(R.id.title)).setText(title);
        }
    }
}
