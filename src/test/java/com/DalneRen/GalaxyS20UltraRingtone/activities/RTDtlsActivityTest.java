/*
 * Robolectric tests of the ringtone details screen. setUp builds the screen with a Comet SongItem
 * for raw file comet, registers a fake Phone provider as the media store, and gives every media
 * source a length of 4 s. Phone records the last update or insert, so tests can read back the
 * values written and the URI returned. allowWritingSettings grants storage and sets the
 * write-settings app-op. The tests cover the preview, default sounds, the write-settings dialog,
 * contact ringtones, sharing and Back.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.SongItem;
import app.ringtone.core.base.BaseActivity;

import com.DalneRen.GalaxyS20UltraRingtone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RTDtlsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<RTDtlsActivity> controller;
    private RTDtlsActivity activity;
    private Phone media;

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY sends media store queries, inserts and updates to
        // this Phone instance, which the tests then inspect.
        media = Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // "4000" is the item's duration in milliseconds, shown on screen as 00:04.
        Intent intent = new Intent(app, RTDtlsActivity.class).putExtra("item", new SongItem("Comet", "4000", "comet"));
        controller = Robolectric.buildActivity(RTDtlsActivity.class, intent).setup();
        activity = controller.get();
    }

    private int icon() {
        return shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String toastText() {
        // These toasts use a custom view, so the text is read from its R.id.text view rather than
        // from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private void allowWritingSettings(int mode) {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Writing settings is controlled by an app-op, not a runtime permission, so it is set on
        // the AppOpsManager shadow for this uid and package. MODE_ALLOWED lets the screen write
        // directly; MODE_ERRORED makes it ask.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** The phone's contacts and media store: one contact, and the last sound entered. */
    public static class Phone extends ContentProvider {
        /**
         * These fields hold only the most recent write; each update or insert replaces them.
         */
        Uri changed;
        ContentValues values;
        /**
         * When this is true, insert returns null, the way a store that rejects the row would.
         */
        boolean refuse;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same single row, whatever its URI or selection: one contact
            // with id 7 that has a phone number.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[] {7, "Ann", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Always reports one row changed. The target URI is recorded, which is how the
            // contact's custom ringtone is checked.
            this.changed = uri;
            this.values = values;
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            // Each inserted row gets id 5 appended to its table URI. That URI is what the screen
            // then stores as the default sound.
            this.changed = ContentUris.withAppendedId(uri, 5);
            this.values = values;
            return changed;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void previewShowsTheRingtonePlaysWithItsRingPausesAndResetsAtTheEnd() {
        assertEquals("Comet", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        // 4000 ms shows as 00:04.
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.nativeBannerContainer)).getChildCount());

        // A null media info makes the shadow player fail. The play button must then leave
        // mediaPlayer null and show a toast.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        click(R.id.btnPlayPause);
        assertNull(activity.mediaPlayer);
        assertEquals("Couldn't play this ringtone", ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));

        click(R.id.btnPlayPause);
        assertEquals(R.drawable.pause_ic_big, icon());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1 s out of 4 s gives 25.
        assertEquals(25f, activity.audioProgress.getProgress(), 0f);
        click(R.id.btnPlayPause);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_ic_big, icon());

        click(R.id.btnPlayPause);
        // Another 3.1 s passes the 4 s end, so completion resets the ring to 0 and sets the play
        // icon.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0f, activity.audioProgress.getProgress(), 0f);
        assertEquals(R.drawable.play_ic_big, icon());

        // Leaving the screen ends the preview.
        click(R.id.btnPlayPause);
        MediaPlayer player = activity.mediaPlayer;
        // Destroying the screen releases the player, which the shadow reports as END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void setsRingtoneNotificationAndAlarmWhenAllowedToWriteSettings() {
        allowWritingSettings(AppOpsManager.MODE_ALLOWED);
        // The three arrays line up by index: button, folder under the package's directory, system
        // setting and media store flag. btnOption2 sets a contact's ringtone and is tested on its
        // own.
        int[] options = {R.id.btnOption1, R.id.btnOption3, R.id.btnOption4};
        String[] folders = {"Ringtone", "SMSNOTIF", "Alarm"};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int i = 0; i < options.length; i++) {
            // The toasts are reset so each pass checks only its own toast.
            ShadowToast.reset();
            click(options[i]);
            File copy = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + folders[i] + "/comet");
            // The copy must be the same length as the bundled WAV, which is read from the source
            // tree relative to the working directory.
            assertEquals(new File("src/main/res/raw/comet.wav").length(), copy.length());
            assertEquals(copy.getAbsolutePath(), media.values.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(media.values.getAsBoolean(flags[i]));
            // The inserted row's URI becomes the system default for that kind of sound.
            assertEquals(media.changed.toString(), Settings.System.getString(app.getContentResolver(), settings[i]));
            assertEquals(app.getString(R.string.Success), toastText());
        }

        // A media store that refuses the entry leaves the default as it was, with no success toast.
        ShadowToast.reset();
        media.refuse = true;
        click(R.id.btnOption1);
        // The ringtone setting keeps the URI from the last successful pass.
        assertEquals(media.changed.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutTheRightToWriteSettingsADialogLeadsToTheSystemScreen() {
        // MODE_ERRORED denies writing settings, so a dialog appears instead of the file being
        // copied.
        allowWritingSettings(AppOpsManager.MODE_ERRORED);
        click(R.id.btnOption1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The system screen is opened for this package through a package: URI, and no copy is
        // written.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/Ringtone/comet").exists());
    }

    @Test
    public void contactRingtoneAsksToReadContactsThenSetsThePickedContactsRingtone() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A second Phone is registered under the contacts authority, so contact updates and media
        // inserts land in separate objects.
        Phone contacts = Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        click(R.id.btnOption2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 47 is the screen's request code for contacts.
        assertEquals(47, request.requestCode);
        assertArrayEquals(new String[] {READ_CONTACTS}, request.requestedPermissions);

        shadowOf(app).grantPermissions(READ_CONTACTS);
        // 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(47, request.requestedPermissions, new int[] {0});
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        media.refuse = true;
        // The picked contact is delivered directly with request code 2115. While the media store
        // refuses the insert, no success toast appears.
        activity.onActivityResult(2115, Activity.RESULT_OK, new Intent().setData(contact));
        assertNull(ShadowToast.getLatestToast());
        media.refuse = false;
        // receiveResult answers the recorded pick request with the request code the activity used
        // for it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        // The copy goes into a RingtoneContact folder and is tagged with the app's name as its
        // artist.
        assertTrue(media.values.getAsString(MediaStore.MediaColumns.DATA).endsWith("/RingtoneContact/comet"));
        assertEquals(app.getString(R.string.app_name), media.values.getAsString(MediaStore.MediaColumns.ARTIST));
        assertEquals(contact, contacts.changed);
        // The picked contact's custom ringtone is set to the URI of the inserted media row.
        assertEquals(media.changed.toString(), contacts.values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(app.getString(R.string.Success), toastText());
    }

    @Test
    public void shareOffersTheStoreLinkThroughTheChooser() {
        click(R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BaseActivity.STORE_PAGE + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsToTheList() throws Exception {
        click(R.id.btnBack);
        // Back finishes the details screen and explicitly starts MainActivity.
        assertTrue(activity.isFinishing());
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        // The existing list comes back instead of a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(list.getComponent(), 0).launchMode);
    }
}
