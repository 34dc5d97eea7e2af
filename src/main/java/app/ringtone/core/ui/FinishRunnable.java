/*
 * Deferred close: the task holds one RTDtlsActivity and finishes it only when a handler runs the
 * task, not when the task is built.
 */
package app.ringtone.core.ui;

import com.DalneRen.GalaxyS20UltraRingtone.activities.RTDtlsActivity;

// Finishes the details screen; its onBackPressed posts this.
public final class FinishRunnable implements Runnable {
    public final RTDtlsActivity activity;

    public FinishRunnable(RTDtlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
