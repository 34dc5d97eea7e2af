/*
 * Runs on the UI thread after DurationLoader has stored a duration, writing the formatted time
 * into the row's text view.
 */
package app.ui.songs;

import android.widget.TextView;

import app.model.SongItem;
import app.util.MediaUtils;

public final class DurationTextUpdater implements Runnable {
        public final SongAdapter adapter;
        public final TextView textView;
        public final SongItem song;

        public DurationTextUpdater(SongAdapter adapter, TextView textView, SongItem song) {
            this.adapter = adapter;
            this.textView = textView;
            this.song = song;
        }

        @Override
        public final void run() {
            // Converts the stored millisecond string to whole seconds, then formats it with string
            // resources from the application context.
            textView.setText(MediaUtils.formatDuration(adapter.activity.getApplicationContext(), song.getDurationSeconds()));
        }
    }
