/*
 * Routes push notifications to the portal: one that arrives while the app is in focus starts
 * MainActivity in a new task, with the notification's alertId as an extra. openPortal is shared
 * with the open handler. It uses the static context saved by the constructor, so a handler must be
 * constructed before either path runs.
 */
package app.helpers;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import zenbetix.birelmaksur.MainActivity;

/**
 * Push notifications that arrive while the app is in focus, which the SDK doesn't show, open the
 * portal with their alert at once.
 */
public class AppNotificationHandler implements OneSignal.NotificationReceivedHandler {

    public static Context context;

    public AppNotificationHandler(Context context) {
        AppNotificationHandler.context = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        if (notification.isAppInFocus) {
            openPortal(notification);
        }
    }

    /**
     * Starts the portal with the notification's alertId.
     */
    public static void openPortal(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is null when the payload has no additional data or no alertId key.
        intent.putExtra("alertId", data == null ? null : data.optString("alertId", null));
        context.startActivity(intent);
    }
}
