/*
 * Starts the application: relaxes the VM StrictMode policy on Android N and later, then starts
 * OneSignal push with this app's received and opened handlers, showing nothing while the app is in
 * focus, and clears notifications already shown.
 */
package zenbetix.birelmaksur;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import com.onesignal.OneSignal;

import app.helpers.AppNotificationHandler;
import app.helpers.AppNotificationOpenHandler;

public class BirElmaksur extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // push notification setup
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new AppNotificationHandler(getApplicationContext()))
                .setNotificationOpenedHandler(new AppNotificationOpenHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();

        // clear shown notifications now, or queue the task until init has run
        OneSignal.clearOneSignalNotifications();
    }

    /**
     * The lifecycle overrides below only pass through to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
