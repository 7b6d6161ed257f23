/*
 * Hands an opened notification to AppNotificationHandler.openPortal, which needs that handler's
 * static context to be set already.
 */
package app.helpers;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * An opened push notification opens the portal with its alert.
 */
public class AppNotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        AppNotificationHandler.openPortal(result.notification);
    }
}
