/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package app.util;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
