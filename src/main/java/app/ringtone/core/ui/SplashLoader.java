/*
 * Background task that creates the MediaUtils singleton on first use and fills it with songs. It
 * passes the application context rather than the splash activity.
 */
package app.ringtone.core.ui;

import app.util.MediaUtils;

import com.DalneRen.GalaxyS20UltraRingtone.activities.StartActivity;

// The splash's background work: loads the bundled songs into the shared MediaUtils instance, from
// which MainActivity.loadTracks takes them.
public final class SplashLoader implements Runnable {
    public final StartActivity activity;

    public SplashLoader(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (MediaUtils.instance == null) {
            MediaUtils.instance = new MediaUtils();
        }
        MediaUtils.instance.loadSongs(activity.getApplicationContext());
    }
}
