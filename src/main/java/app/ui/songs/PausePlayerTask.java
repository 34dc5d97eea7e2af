package app.ui.songs;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

// Pauses the activity's player if it is currently playing, then refreshes its UI.
public final class PausePlayerTask implements Runnable {
        public final MainActivity activity;

        public PausePlayerTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            if (activity.mediaPlayer == null || !activity.mediaPlayer.isPlaying()) {
                return;
            }

            // Pause instead of reset so playback can resume from the same position.
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.pause();
                activity.playState = 2;
            }
            activity.updateUi();
        }
    }
