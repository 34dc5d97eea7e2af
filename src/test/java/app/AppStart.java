/*
 * Drives a full launch. It first registers each WAV file's length with Robolectric's media
 * shadows, then builds the splash from the launch intent. It runs the splash timer in two 750 ms
 * steps around a wait for background loading, then builds whatever activity the splash started. It
 * answers any permission request, saves each screen and prints every row's name and time. The
 * static MediaUtils.instance is the state it shares with the app, and it polls that until the last
 * song has a duration.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SongItem;
import app.ui.songs.SongAdapter;
import app.util.MediaUtils;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start command (README), not a test: starts the app as its host does, under Robolectric. It
 * launches the launcher activity that the manifest names, follows the activity that it starts,
 * allows the storage permissions when they are asked for and prints what the list shows. Screens
 * are saved as PNGs under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before any activity is built: the shadows answer only for sources
        // registered beforehand, and durations are read while the splash is loading.
        tellMediaLengths(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        // This is half of the splash's 1.5 s, so the saved splash picture shows the ring
        // part-filled, before the timer finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        save(splash, "splash");
        // The splash loads the songs and their durations on its own threads while its 1.5 s pass.
        for (int i = 0; i < 500 && !durationsRead(); i++) {
            // The loop makes up to 500 checks, 20 ms apart, which is about 10 s of real time at
            // most. It stops early once the last song's duration is no longer "0".
            Thread.sleep(20);
        }
        // The remaining 750 ms lets the timer reach onFinish, which starts the list. That recorded
        // intent is then taken from the splash's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        Activity list = launch(shadowOf(splash).getNextStartedActivity());

        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // A null request means the permissions were already held, so nothing needs answering.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, which is PERMISSION_GRANTED for every permission asked.
            list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // Runs whatever the grant posted to the main thread before the list screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(list, "list");

        RecyclerView rows = list.findViewById(R.id.rvList);
        SongAdapter adapter = ((MainActivity) list).adapter;
        System.out.println(list.getString(R.string.app_name) + ": " + adapter.getItemCount() + " ringtones");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is built for each row instead of asking the RecyclerView for one.
            // That way, rows below the 800-pixel screen are printed too.
            SongAdapter.SongViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(row.nameView.getText() + "  " + row.timeView.getText());
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's explicit component. An intent without a component
        // would fail here with a null.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, which leaves the activity in
        // the foreground.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean durationsRead() {
        MediaUtils media = MediaUtils.instance;
        if (media == null || media.songs == null || media.songs.size() == 0) {
            return false;
        }
        // Only the last song is checked; a value other than "0" there is taken as the sign that
        // reading has finished.
        return !"0".equals(media.songs.get(media.songs.size() - 1).durationMs);
    }

    /** Robolectric's media classes know a file only when told: each raw file's length, as read from its WAV header. */
    private static void tellMediaLengths(Application app) throws Exception {
        // Every public static field of R.raw holds the id of one bundled file. getInt(null) reads
        // that static value.
        for (Field field : R.raw.class.getFields()) {
            int durationMs;
            try (InputStream in = app.getResources().openRawResource(field.getInt(null))) {
                DataInputStream wav = new DataInputStream(in);
                // The 44-byte header holds the byte rate at offset 28 and the data size at offset
                // 40. Both are little-endian, and this layout expects no extra chunks before the
                // data. Example: 441000 bytes at 88200 bytes per second gives 441000 * 1000 /
                // 88200 = 5000 ms. The long multiply keeps large files from overflowing an int.
                byte[] header = new byte[44];
                wav.readFully(header);
                int byteRate = littleEndian(header, 28);
                int dataSize = littleEndian(header, 40);
                durationMs = (int) (dataSize * 1000L / byteRate);
            }
            // Only the raw name matters here: getUri builds the source key from it, and the empty
            // title and null duration are never read.
            SongItem song = new SongItem("", null, field.getName());
            DataSource source = DataSource.toDataSource(app, song.getUri(app));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            // The length is registered with both the retriever shadow and the player shadow, since
            // a duration can be read through either.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    private static int littleEndian(byte[] bytes, int offset) {
        // Masking each byte with 0xff stops sign extension before the shift. For example, bytes
        // 0x44 0xAC 0x00 0x00 give 0xAC44 = 44100.
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The window's root view is measured and laid out at a fixed 480 by 800, so it can be
        // drawn without a real display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory the run starts in.
        // mkdirs creates target/screens when it is missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
