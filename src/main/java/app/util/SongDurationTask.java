/*
 * Runs on the thread started by MediaUtils.loadSongs, reading each bundled track's metadata in
 * turn and writing the result into that SongItem.
 */
package app.util;

import android.content.Context;

import app.model.SongItem;

import java.util.ArrayList;

// Fills in the duration of every song in the list.
public class SongDurationTask implements Runnable {
        public final ArrayList<SongItem> songs;
        public final Context context;

        public SongDurationTask(MediaUtils mediaUtils, ArrayList<SongItem> songs, Context context) {
            this.songs = songs;
            this.context = context;
        }

        @Override
        public void run() {
            // The size is read once, so items added to the list after the loop starts are not
            // visited.
            for (int index = 0, songsSize = songs.size(); index < songsSize; index++) {
                SongItem song = songs.get(index);
                // A track without duration metadata gets null here, which makes SongAdapter start
                // its own DurationLoader for that row when it is next bound.
                song.durationMs = MediaUtils.extractDuration(context, song.fileName);
            }
        }
    }
