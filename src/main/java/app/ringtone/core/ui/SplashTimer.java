/*
 * Countdown that drives StartActivity's progress ring. Each tick turns the elapsed time into a
 * percentage of the total. The final callback forces the ring to 100, starts MainActivity and
 * finishes the splash, so Back cannot return to it.
 */
package app.ringtone.core.ui;

import android.content.Intent;
import android.os.CountDownTimer;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;
import com.DalneRen.GalaxyS20UltraRingtone.activities.StartActivity;

/**
 * Fills the splash's progress ring as the time passes, then opens the list and closes the splash.
 */
public final class SplashTimer extends CountDownTimer {
    public final StartActivity activity;
    public final long totalMs;

    public SplashTimer(StartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.totalMs = millisInFuture;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: with totalMs 1500 and 600 ms left, (1500 - 600) * 100 / 1500 = 60. The float
        // literal keeps any fraction from being cut off.
        activity.progressView.setProgress((totalMs - millisUntilFinished) * 100f / totalMs);
    }

    @Override
    public final void onFinish() {
        activity.progressView.setProgress(100);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
