/*
 * Dialog button handler that sends the user to the system screen controlling this app's permission
 * to modify system settings, then closes the dialog.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsClickListener implements DialogInterface.OnClickListener {

        public final Activity activity;

        public SettingsClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Open the system screen where this app can be allowed to modify system settings.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" URI points the settings screen at this app's own entry rather than a
            // list of all apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            // Dismissal follows startActivity, so the dialog is closed even while the settings
            // screen opens on top.
            dialog.dismiss();
        }
    }
