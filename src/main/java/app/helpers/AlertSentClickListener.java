/*
 * Closes the distress screen, reached through Trouble2Activity's static activity field, when a
 * button of the alert-sent dialog is pressed.
 */
package app.helpers;

import android.content.DialogInterface;

import zenbetix.birelmaksur.Trouble2Activity;

/**
 * The OK of the dialog that tells the distress alert was sent: it closes the distress screen.
 */
public class AlertSentClickListener implements DialogInterface.OnClickListener {

    public AlertSentClickListener(Trouble2Activity.ShortenUrlTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Trouble2Activity.activity.finish();
    }
}
