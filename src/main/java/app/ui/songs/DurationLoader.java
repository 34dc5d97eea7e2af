package app.ui.songs;

import android.widget.TextView;

import app.model.SongItem;
import app.util.MediaUtils;

// Reads the song's duration off the UI thread, then shows it in the given view.
public final class DurationLoader implements Runnable {
        public final SongAdapter adapter;
        public final SongItem song;
        public final TextView textView;

        public DurationLoader(SongAdapter adapter, SongItem song, TextView textView) {
            this.adapter = adapter;
            this.song = song;
            this.textView = textView;
        }

        /**
         * Runs on the executor because reading media metadata blocks. The view must be updated on
         * the main thread, so the text is set through runOnUiThread.
         */
        @Override
        public final void run() {
            song.durationMs = MediaUtils.extractDuration(adapter.activity, song.fileName);
            adapter.activity.runOnUiThread(new DurationTextUpdater(adapter, textView, song));
        }
    }
