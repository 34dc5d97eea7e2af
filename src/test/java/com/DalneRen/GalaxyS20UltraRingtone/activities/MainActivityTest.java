/*
 * Robolectric tests of the song list screen. Each test starts MainActivity with storage already
 * granted through startList, unless it tests the permission flow itself. setUp clears the static
 * MediaUtils.instance and gives every media source a length of 4.5 s. The helpers idle the looper
 * after removing the progress updater, find row holders by position, and read which drawable
 * resource an ImageView was built from. The tests cover permissions, playback from a row, the
 * player bar, ads before the details screen, the rating dialog and the option buttons.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SongItem;
import app.ringtone.core.base.BaseActivity;
import app.ui.songs.AdHiddenListener;
import app.ui.songs.SongAdapter;
import app.util.MediaUtils;

import com.DalneRen.GalaxyS20UltraRingtone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: the tests compare this array element by element with the permissions the
     * activity asks for, read first and write second.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, songs loaded by an earlier test would stay in the static instance and
        // carry over into the next test.
        MediaUtils.instance = null;
        // Every bundled file plays for 4.5 s, as a device would read it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4500, 0));
    }

    private MainActivity startList() {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both permissions already granted, the activity must not ask for them.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle(activity, 0);
        return activity;
    }

    /** Runs the main looper without the list's progress loop, which reposts itself at once while a track plays. */
    private static void idle(MainActivity activity, long ms) {
        // The loop stays stopped until something posts it again. Tests that need a progress
        // reading therefore call progressUpdater.run themselves before idling.
        activity.handler.removeCallbacks(activity.progressUpdater);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SongAdapter.SongViewHolder row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        // This returns null for a row that is not laid out, so only the first visible rows are
        // used.
        return (SongAdapter.SongViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int iconOf(ImageView view) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so icons can be
        // compared by their R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String startedClass(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listAsksForStorageShowsTheSongsOnceBothAreAllowedAndTheBanner() throws Exception {
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // 45 is the request code the list uses for storage.
        assertEquals(45, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // One denial out of the two results is enough to leave the list empty, while the banner is
        // still added.
        denied.onRequestPermissionsResult(45, STORAGE, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(0, denied.adapter.getItemCount());
        assertEquals(1, ((ViewGroup) denied.findViewById(R.id.nativeBannerContainer)).getChildCount());

        SongItem first = new SongItem("", null, "angelsfeather");
        // Only the first file gets 185400 ms through the retriever. Its row must show 03:05, which
        // is 185 whole seconds, with the 0.4 s dropped.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, first.getUri(app)), MediaMetadataRetriever.METADATA_KEY_DURATION, "185400");
        MainActivity allowed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granting after the activity is built means the activity has already asked, and then
        // receives an all-granted result.
        shadowOf(app).grantPermissions(STORAGE);
        allowed.onRequestPermissionsResult(45, STORAGE, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The durations are read in the background.
        for (int i = 0; i < 500 && "0".equals(allowed.tracks.get(48).durationMs); i++) {
            // The test waits up to 500 × 10 ms for the 49th track, index 48, to change its
            // duration from "0", which marks a duration not yet read.
            Thread.sleep(10);
        }
        idle(allowed, 0);
        // There are 49 bundled tracks. A row's name comes from its raw name, so angelsfeather
        // shows as Angels Feather.
        assertEquals(49, allowed.adapter.getItemCount());
        assertEquals("Angels Feather", row(allowed, 0).nameView.getText().toString());
        assertEquals("03:05", row(allowed, 0).timeView.getText().toString());
        assertEquals("Asteroid", row(allowed, 1).nameView.getText().toString());
    }

    @Test
    public void tappingARowPlaysItWithItsRingAndTappingItAgainPausesAndResumes() {
        MainActivity activity = startList();
        // Registering an IOException for the first file's source makes its player fail. Tapping
        // row 0 must then leave mediaPlayer null and show a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, activity.tracks.get(0).getUri(app)), new IOException("unreadable"));
        row(activity, 0).body.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals("Couldn't play this track", ShadowToast.getTextOfLatestToast());
        idle(activity, 0);

        row(activity, 1).body.performClick();
        idle(activity, 0);
        // The bar shows the playing track's name and a pause icon. Only the playing row shows its
        // ring and pause icon; row 0's ring stays hidden.
        assertEquals("Asteroid", activity.nameView.getText().toString());
        assertEquals(R.drawable.pause_btn, iconOf(activity.playPauseButton));
        assertEquals(View.VISIBLE, row(activity, 1).progressBar.getVisibility());
        assertEquals(R.drawable.pause_btn, iconOf(row(activity, 1).playButton));
        assertEquals(View.INVISIBLE, row(activity, 0).progressBar.getVisibility());

        // Two seconds into a 4.5 s file reads as 50. That is 2 s out of 4 whole seconds, the same
        // rounding down the seek check below relies on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        // The updater is run by hand once, because idle removed it from the queue.
        activity.progressUpdater.run();
        idle(activity, 0);
        assertEquals(50, activity.seekBar.getProgress());
        assertEquals(50f, row(activity, 1).progressBar.getProgress(), 0f);

        row(activity, 1).body.performClick();
        idle(activity, 0);
        // A second tap on the playing row pauses it without dropping the player. A third tap
        // resumes the same track, at index 1.
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_btn, iconOf(activity.playPauseButton));
        row(activity, 1).body.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(1, activity.currentIndex);
    }

    @Test
    public void playerBarPlaysTheFirstTrackSkipsWithoutWrapSeeksWholeSecondsAndResetsAtTheEnd() {
        MainActivity activity = startList();
        // With no track chosen yet, the bar's play button starts track 0.
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(0, activity.currentIndex);
        assertTrue(activity.mediaPlayer.isPlaying());
        // Previous at the first track stays at 0 instead of wrapping round; later, Next at the
        // last track, 48, stays at 48.
        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals(0, activity.currentIndex);
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Asteroid", activity.nameView.getText().toString());
        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals(0, activity.currentIndex);
        activity.playTrack(48);
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(48, activity.currentIndex);

        activity.playTrack(0);
        // playTrack starts playback, so this click pauses the track before the seek; the later
        // click resumes it.
        activity.findViewById(R.id.btnPlayPause).performClick();
        activity.seekBar.setProgress(50);
        // The handler is called directly, as if a drag had just ended.
        activity.onStopTrackingTouch(activity.seekBar);
        idle(activity, 0);
        // 50 % of 4 whole seconds.
        assertEquals(2000, activity.mediaPlayer.getCurrentPosition());
        activity.findViewById(R.id.btnPlayPause).performClick();
        idle(activity, 0);
        assertEquals(View.VISIBLE, row(activity, 0).progressBar.getVisibility());

        // From the 2 s mark, another 3 s runs past the 4.5 s end. Completion then resets the seek
        // bar to 0, sets the play icon and hides the row's ring.
        idle(activity, 3000);
        assertEquals(0, activity.seekBar.getProgress());
        assertEquals(R.drawable.play_btn, iconOf(activity.playPauseButton));
        assertEquals(View.INVISIBLE, row(activity, 0).progressBar.getVisibility());
    }

    @Test
    public void rowMenuOpensDetailsAfterTheInterstitialOrAtOnceWhenNoneIsReady() {
        MainActivity activity = startList();
        row(activity, 0).body.performClick();
        idle(activity, 0);
        row(activity, 1).menuButton.performClick();
        // Nothing starts during the click itself; the details open only after 100 ms of looper
        // time.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(activity, 100);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RTDtlsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Asteroid", ((SongItem) details.getSerializableExtra("item")).title);
        // Opening the details pauses the playing track, and playState is left at 2.
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(2, activity.playState);

        // The first click shows the reloaded ad; the second finds none ready.
        row(activity, 1).menuButton.performClick();
        row(activity, 0).menuButton.performClick();
        // The first of these two clicks started nothing yet, so the next recorded intent is the
        // second click's, for Angels Feather.
        assertEquals("Angels Feather", ((SongItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item")).title);

        // An ad that fails to show still leads to the details.
        new AdHiddenListener(activity.adapter, activity.tracks.get(1)).onAdDisplayFailed(null, null);
        // The listener is built directly for track 1 and handed a null ad and a null error; the
        // display failure alone is enough to open the details.
        assertEquals("Asteroid", ((SongItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item")).title);
    }

    @Test
    public void backAsksForARatingWhoseButtonsOpenTheStoreOrCloseTheApp() {
        MainActivity activity = startList();
        // Back on the list does not leave; it shows the rating dialog.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // In this dialog, the negative button rates and the positive button exits.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(activity, 0);
        assertEquals(BaseActivity.STORE_PAGE + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which sends the rate button down its toast path.
        shadowOf(app).checkActivities(true);
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(activity, 0);
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(activity, 0);
        // The exit button finishes the list through finishAffinity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsOpenAboutTheDeveloperPageAndShare() {
        MainActivity activity = startList();
        activity.findViewById(R.id.btnOption3).performClick();
        assertEquals(AboutActivity.class.getName(), startedClass(activity));

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BaseActivity.STORE_PAGE + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        // The developer page is read from the application's shadow, not the activity's.
        activity.findViewById(R.id.btnOption4).performClick();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        // With activity checking still on and no store app able to resolve the link, this button
        // shows the same toast as the rate button.
        activity.findViewById(R.id.btnOption4).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }
}
