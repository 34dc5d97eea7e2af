/*
 * Dialog button handler that ignores which button was pressed and calls finishAffinity on the held
 * MainActivity. That finishes it and every activity below it in the same task, so all of the app's
 * screens close.
 */
package app.ringtone.core.base;

import android.content.DialogInterface;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

/**
 * The rating dialog's EXIT button: closes the app.
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
}
