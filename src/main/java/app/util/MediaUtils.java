/*
 * Builds the fixed catalogue of bundled raw ringtones as SongItems and caches it on the instance,
 * then starts a SongDurationTask thread that fills in real durations. Durations come from
 * MediaMetadataRetriever reading the packaged resource by name. Static helpers check and request
 * the storage permissions, turn millisecond positions into a whole-second percentage, and format
 * seconds through the app's duration string resources.
 */
package app.util;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.SongItem;
import app.model.SongResource;

import com.DalneRen.GalaxyS20UltraRingtone.R;

import java.util.ArrayList;

public class MediaUtils {

    /**
     * Static slot for a shared object; the cached list lives on the instance, so only calls
     * through the same object reuse it.
     */
    public static MediaUtils instance;
    /**
     * Filled once by loadSongs and returned by reference; the background duration thread rewrites
     * each item's durationMs in place.
     */
    public ArrayList<SongItem> songs;

    /**
     * Blocks while the retriever opens the resource, so callers run it off the UI thread;
     * extractMetadata yields null when the duration key is unavailable, and that null is returned
     * as is.
     */
    public static String extractDuration(Context context, String fileName) {
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + fileName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is declared to throw IOException; a failure is only printed and the value
        // already read is still returned.
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return durationMs;
    }

    public ArrayList<SongItem> loadSongs(Context context) {
        // A non-empty cache short-circuits, so the catalogue is built and the duration thread
        // started at most once per filled list.
        if (songs != null && songs.size() > 0) {
            return songs;
        }

        // An existing empty list is kept rather than replaced, so references already handed out
        // see the new items.
        if (songs == null) {
            songs = new ArrayList<>();
        }
        ArrayList<SongItem> songsList = new ArrayList<>();

        ArrayList<SongResource> songResources = new ArrayList<>();

        // Each entry pairs a title string with a raw file; the order of these lines is the order
        // of the returned list.
        songResources.add(new SongResource(R.string.yt1, R.raw.angelsfeather));
        songResources.add(new SongResource(R.string.yt2, R.raw.asteroid));
        songResources.add(new SongResource(R.string.yt3, R.raw.atomicbell));
        songResources.add(new SongResource(R.string.yt4, R.raw.babywaltz));
        songResources.add(new SongResource(R.string.yt5, R.raw.bachsicilano));
        songResources.add(new SongResource(R.string.yt6, R.raw.beepbeep));
        songResources.add(new SongResource(R.string.yt7, R.raw.beeponce));
        songResources.add(new SongResource(R.string.yt8, R.raw.breezydream));
        songResources.add(new SongResource(R.string.yt9, R.raw.callingyou));
        songResources.add(new SongResource(R.string.yt10, R.raw.carnival));
        songResources.add(new SongResource(R.string.yt11, R.raw.cascade));
        songResources.add(new SongResource(R.string.yt12, R.raw.chimetime));
        songResources.add(new SongResource(R.string.yt13, R.raw.circus));
        songResources.add(new SongResource(R.string.yt14, R.raw.comet));
        songResources.add(new SongResource(R.string.yt15, R.raw.cosmos));
        songResources.add(new SongResource(R.string.yt16, R.raw.crystalecho));
        songResources.add(new SongResource(R.string.yt17, R.raw.eriksatiegymnopedie));
        songResources.add(new SongResource(R.string.yt18, R.raw.fallstroll));
        songResources.add(new SongResource(R.string.yt19, R.raw.findinggalaxy));
        songResources.add(new SongResource(R.string.yt20, R.raw.funhouse));
        songResources.add(new SongResource(R.string.yt21, R.raw.homecoming));
        songResources.add(new SongResource(R.string.yt22, R.raw.jamjam));
        songResources.add(new SongResource(R.string.yt23, R.raw.kindergarten));
        songResources.add(new SongResource(R.string.yt24, R.raw.lalala));
        songResources.add(new SongResource(R.string.yt25, R.raw.moondiscovery));
        songResources.add(new SongResource(R.string.yt27, R.raw.morningstrum));
        songResources.add(new SongResource(R.string.yt28, R.raw.mothertaughtme));
        songResources.add(new SongResource(R.string.yt29, R.raw.mozartsonata));
        songResources.add(new SongResource(R.string.yt30, R.raw.neptune));
        songResources.add(new SongResource(R.string.yt31, R.raw.orbit));
        songResources.add(new SongResource(R.string.yt32, R.raw.outerbell));
        songResources.add(new SongResource(R.string.yt33, R.raw.overthehorizon));
        songResources.add(new SongResource(R.string.yt34, R.raw.planet));
        songResources.add(new SongResource(R.string.yt35, R.raw.pluto));
        songResources.add(new SongResource(R.string.yt36, R.raw.polaris));
        songResources.add(new SongResource(R.string.yt37, R.raw.puddles));
        songResources.add(new SongResource(R.string.yt38, R.raw.pulse));
        songResources.add(new SongResource(R.string.yt39, R.raw.quantumbell));
        songResources.add(new SongResource(R.string.yt40, R.raw.raucous));
        songResources.add(new SongResource(R.string.yt41, R.raw.satellite));
        songResources.add(new SongResource(R.string.yt42, R.raw.schumannpianoquartet));
        songResources.add(new SongResource(R.string.yt43, R.raw.shootingstar));
        songResources.add(new SongResource(R.string.yt44, R.raw.skyhigh));
        songResources.add(new SongResource(R.string.yt45, R.raw.spacebell));
        songResources.add(new SongResource(R.string.yt46, R.raw.sunlight));
        songResources.add(new SongResource(R.string.yt47, R.raw.sunrise));
        songResources.add(new SongResource(R.string.yt48, R.raw.synthbell));
        songResources.add(new SongResource(R.string.yt49, R.raw.universebell));
        songResources.add(new SongResource(R.string.yt50, R.raw.walkhome));

        for (int i = 0; i < songResources.size(); i++) {
            // getResourceName returns "package:raw/entry", so splitting on "/" keeps the entry,
            // e.g. "comet", which getUri and extractDuration place after "/raw/"; the duration
            // starts as "0".
            songsList.add(new SongItem(context.getString(songResources.get(i).titleRes), "0", context.getResources().getResourceName(songResources.get(i).rawRes).split("/")[1]));
        }

        this.songs.addAll(songsList);

        // Durations are read in the background.
        (new Thread(new SongDurationTask(this, songs, context))).start();

        return songs;
    }

    /**
     * Returns true only when both read and write storage are granted; when request is false it
     * reports false without prompting.
     */
    public static boolean checkStoragePermissions(Activity activity, boolean request) {
        int readCheck = ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE);
        int writeCheck = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);

        ArrayList<String> permRequests = new ArrayList<>();
        if (readCheck != PackageManager.PERMISSION_GRANTED) {
            permRequests.add(READ_EXTERNAL_STORAGE);
        }
        if (writeCheck != PackageManager.PERMISSION_GRANTED) {
            permRequests.add(WRITE_EXTERNAL_STORAGE);
        }

        if (permRequests.size() == 0) {
            return true;
        }

        if (!request) {
            return false;
        }

        // Only the permissions still missing are requested.
        String[] permissions = permRequests.toArray(new String[0]);

        // The request runs asynchronously; the outcome arrives in the activity's permission-result
        // callback under request code 45, and this call still returns false.
        ActivityCompat.requestPermissions(activity, permissions, 45);

        return false;
    }

    public static int getProgressPercent(long current, long max) {
        // Both values are cut to whole seconds before dividing: 2500 ms of 10000 ms gives 2/10, so
        // 20; a max under 1000 ms divides by zero as a double, and the cast turns that into
        // Integer.MAX_VALUE or 0.
        return (int) (((double) (int) (current / 1000) / (int) (max / 1000)) * 100);
    }

    /**
     * Example: 3725 seconds gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds with
     * the long format; below one hour the short format is used, but hours, minutes and seconds are
     * still passed in that order.
     */
    public static String formatDuration(Context context, long totalSeconds) {
        String durationFormat;
        long hours = (totalSeconds / 3600);
        totalSeconds %= 3600;

        if (hours == 0) {
            durationFormat = context.getResources().getString(R.string.durationformatshort);
        } else {
            durationFormat = context.getResources().getString(R.string.durationformatlong);
        }
        return String.format(durationFormat, hours, (totalSeconds / 60), (totalSeconds % 60));
    }
}
