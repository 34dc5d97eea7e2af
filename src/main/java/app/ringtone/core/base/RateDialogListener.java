/*
 * Dialog button handler that opens STORE_PAGE plus the package name with ACTION_VIEW, in whatever
 * app handles that link. It is the same link that BaseActivity.shareApp sends.
 */
package app.ringtone.core.base;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

/**
 * The rating dialog's "Rate 5 Stars" button: opens this app's page in the store.
 */
public class RateDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.STORE_PAGE + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }
}
