/*
 * Swipe-to-refresh handler for WebbrowserActivity. It sets the activity's loading flag before
 * reloading its WebView, so the flag is already true when the new load begins.
 */
package app.helpers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenbetix.birelmaksur.WebbrowserActivity;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WebbrowserActivity activity;

    public RefreshListener(WebbrowserActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onRefresh() {

        activity.loading = true;
        activity.webView.reload();
    }


}
