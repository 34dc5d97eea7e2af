/*
 * Holds one bundled ringtone's display title, raw resource file name and duration in milliseconds
 * as text, plus playback state fields, and turns the name into a resource URI.
 */
package app.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

public class SongItem implements Serializable {

    public int currentPosition;
    public String title;
    public String fileName;
    public String durationMs;
    public boolean playing;

    public SongItem(String title, String durationMs, String fileName) {
        this.title = title;
        this.durationMs = durationMs;
        this.fileName = fileName;
    }

    /**
     * A null or empty duration counts as "0"; integer division drops the remainder, so "2500"
     * gives 2 seconds.
     */
    public int getDurationSeconds() {
        String duration = (durationMs == null || durationMs.length() == 0) ? "0" : durationMs;
        return Integer.parseInt(duration) / 1000;
    }

    public Uri getUri(Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + fileName);
    }
}
