/*
 * Ends the app by killing its own process, without finishing activities first.
 */
package zenbetix.birelmaksur;

import android.os.Process;

/**
 * Ends the app.
 */
public class ExitHelper {

    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
