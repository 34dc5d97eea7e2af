/*
 * Shows one bundled ringtone, passed in as a serialized SongItem under "item", and lets the user
 * preview it or apply it as phone ringtone, contact ringtone, notification sound or alarm. Preview
 * runs through onClick, which creates one MediaPlayer on the first press and then toggles pause
 * and resume. playbackState drives updatePlayPauseIcon, and progressUpdater polls the player while
 * it plays. Applying copies the raw resource named by ringtone.fileName into a folder under
 * external storage, registers the copy in MediaStore and sets it as the default. The contact case
 * first passes through a permission request (code 47) and a contact picker (code 2115), which
 * onActivityResult finishes.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.SongItem;
import app.ringtone.core.base.BaseActivity;
import app.ringtone.core.base.NativeBannerListener;
import app.ringtone.core.ui.FinishRunnable;
import app.util.DismissClickListener;
import app.util.MediaUtils;
import app.util.SettingsClickListener;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.facebook.ads.NativeBannerAd;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RTDtlsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    public final String tag = RTDtlsActivity.class.getSimpleName();
    public SongItem ringtone;
    public ImageView playPauseButton;
    public MediaPlayer mediaPlayer;
    public CircleProgressbar audioProgress;
    public NativeBannerAd nativeBannerAd;
    /**
     * Created on the activity's main thread, so progressUpdater and the views it touches run on
     * that thread.
     */
    public Handler handler = new Handler();
    /**
     * Reschedules itself every 100 ms only while the player is playing; once paused or finished it
     * stops, so onClick posts it again after each resume.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Current position and total duration, both in milliseconds, are turned by
                // MediaUtils.getProgressPercent into the value shown on the circular bar.
                float progress = MediaUtils.getProgressPercent(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

                audioProgress.setProgress(progress);
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * 0 means no player or a failed start, 1 playing, 2 paused or completed; only
     * updatePlayPauseIcon reads it.
     */
    public int playbackState;
    /**
     * The four option buttons, kept only for the staggered entry animation in onCreate.
     */
    public final ArrayList<View> optionViews = new ArrayList<>();

    // flag: 1 ringtone, 2 contact ringtone, 3 notification, 4 alarm
    public final void applyAsSound(int flag) {

        // Without storage permission the method returns at once and nothing is saved or set.
        if (!MediaUtils.checkStoragePermissions(this, false)) {
            return;
        }

        // Defaults are the notification values, so flag 3 needs no assignments of its own; flags 4
        // and 1 overwrite them below.
        int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        String folderName = "/SMSNOTIF";
        boolean isRingtone = false;
        boolean isNotification = flag == 3;
        boolean isAlarm = false;
        boolean isMusic = false;

        // Request code that onActivityResult matches to recognise the contact picker's answer.
        int code = 2115;
        switch (flag) {
            // No break here: flag 4 keeps its alarm values and falls through into the shared save
            // code, because the flag==1 block is skipped. Example: flag 4 gives TYPE_ALARM,
            // "/Alarm", isAlarm true, isNotification false.
            case 4:
                ringtoneType = RingtoneManager.TYPE_ALARM;
                folderName = "/Alarm";
                isAlarm = true;
            case 3:
            case 1:
                if(flag==1){
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    folderName = "/Ringtone";
                    isRingtone = true;
                    isNotification=false;
                    isMusic = false;
                    isAlarm = false;
                }
                boolean canWriteSystem = true;
                // From API 23 a default sound can only be set once the app holds the
                // write-settings grant. When it is missing, the dialog sends the user to settings
                // and nothing is saved, so the option must be tapped again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        canWriteSystem = false;
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.set_ringtone)
                                .setMessage(getString(R.string.write_setting_text)).setPositiveButton(R.string.alert_ok_button, new SettingsClickListener(this))
                                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                                .setCancelable(false)
                                .show();
                    }
                }
                if (canWriteSystem) {
                    // For flag 1 this gives "<external storage>/<package name>/Ringtone".
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + folderName;
                    File saveDirectory = new File(path);
                    // The result of mkdirs is ignored; if the folder cannot be made, opening the
                    // FileOutputStream throws and the outer catch returns without a toast.
                    saveDirectory.mkdirs();
                    try {
                        // The file is named exactly like the raw resource, with nothing appended,
                        // and that same name is looked up below.
                        File ringtoneFile = new File(saveDirectory, ringtone.fileName + "");

                        FileOutputStream fos = new FileOutputStream(ringtoneFile);
                        try {
                            // getIdentifier returns 0 when no raw resource has that name;
                            // openRawResource then throws, and the inner catch returns without a
                            // toast.
                            InputStream inputStream = getResources().openRawResource(
                                    getResources().getIdentifier(ringtone.fileName,
                                            "raw", getPackageName()));
                            // Copies in chunks of up to 1 MB, writing only the nread bytes each
                            // read delivered.
                            byte[] buffer = new byte[1048576];// 1MB
                            int nread;
                            while ((nread = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, nread);
                            }
                            inputStream.close();
                            fos.flush();
                            fos.close();

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, ringtone.fileName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                            values.put(MediaStore.Audio.AudioColumns.ARTIST, "");
                            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);
                            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);
                            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);
                            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, isMusic);

                            // Any earlier MediaStore row for the same path is deleted before the
                            // insert, so applying the same sound twice leaves one row, not two.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                            String where = MediaStore.MediaColumns.DATA + "=\"" + ringtoneFile.getAbsolutePath() + "\"";
                            getContentResolver().delete(uri, where, null);
                            Uri newUri = getContentResolver().insert(uri, values);
                            // A failed insert returns quietly: no default is changed and no toast
                            // is shown.
                            if (newUri == null) {
                                return;
                            }

                            // Makes the new media entry the system default for the type chosen
                            // above: ringtone, notification or alarm.
                            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    SharedPreferences myPrefsSharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor myPrefsEditor = myPrefsSharedPref.edit();
                    // Reached only when the copy, the insert and the default change have all
                    // succeeded.
                    showSuccessToast();
                }
                break;
            case 2:
                // Without READ_CONTACTS the method only requests it (code 47) and stops;
                // onRequestPermissionsResult opens the picker once it is granted.
                boolean canReadContacts = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    canReadContacts = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 47);
                }
                if (canReadContacts)
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), code);
                break;
        }
    }

    /**
     * Completes the contact case. It saves the sound under "/RingtoneContact", registers it in
     * MediaStore as a ringtone and stores that media URI as the custom ringtone of the picked
     * contact.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 2115) {
            if (resultCode == Activity.RESULT_OK) {

                // On RESULT_OK the picker's intent carries the chosen contact's URI; its last path
                // segment is later written under RAW_CONTACT_ID.
                Uri contactData = data.getData();
                String rawContactId = contactData.getLastPathSegment();


                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/RingtoneContact";
                File saveDirectory = new File(path);
                saveDirectory.mkdirs();
                try {
                    File file = new File(saveDirectory, ringtone.fileName + "");

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, ringtone.fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);


                    // As in applyAsSound, a previous MediaStore row for this path is removed first
                    // so the insert does not duplicate it.
                    Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    String where = MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"";
                    getContentResolver().delete(mediaUri, where, null);

                    // If this insert returns null, uri.toString() below throws, and the catch
                    // turns that into an early return without the toast.
                    Uri uri = getContentResolver().insert(mediaUri, values);


                    // Same 1 MB chunked copy of the raw resource as in applyAsSound.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        InputStream inputStream = getResources().openRawResource(
                                getResources().getIdentifier(ringtone.fileName,
                                        "raw", getPackageName()));
                        byte[] buffer = new byte[1048576];// 1MB
                        int nread;
                        while ((nread = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, nread);
                        }
                        inputStream.close();
                        fos.flush();
                        fos.close();


                        final String name;
                        final String[] projection = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        };

                        // Only the first row of the picked contact is used. If there is none, no
                        // contact is changed, but the success toast further down still shows.
                        Cursor cursor = managedQuery(contactData, projection, null, null, null);
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                            // The update targets the contact built from the cursor's _ID and sets
                            // CUSTOM_RINGTONE to the string form of the media URI inserted above.
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));

                            final ContentValues contactValues = new ContentValues();
                            contactValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                            contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());

                            getContentResolver().update(contactUri, contactValues, null, null);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                showSuccessToast();
            }
        }
    }


    /**
     * Hands the ringtone back to MainActivity as the "item" extra. FinishRunnable is posted after
     * 20 ms, and the play icon and progress bar are then set from ringtone.playing.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new Handler().postDelayed(new FinishRunnable(this), 20);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("item", ringtone);
        startActivity(intent);
        if (ringtone.playing) {
            audioProgress.setVisibility(View.VISIBLE);
            audioProgress.setProgress(ringtone.currentPosition);
            playPauseButton.setImageResource(R.drawable.pause_ic_big);
        } else {
            audioProgress.setVisibility(View.INVISIBLE);
            playPauseButton.setImageResource(R.drawable.play_ic_big);
        }
    }

    /**
     * Routes every bound button by view id; the four option buttons map to flags 1 to 4 of
     * applyAsSound.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnPlayPause:

                // The first press creates and starts the player; later presses only toggle between
                // pause and resume.
                if (mediaPlayer == null) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        playbackState = 0;


                        // The source URI comes from SongItem.getUri for this context.
                        Uri songUri = ringtone.getUri(this);

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(this);
                        // Uses the music stream, so the preview follows the media volume rather
                        // than the ringer volume.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), songUri);

                        // prepare is synchronous and blocks the main thread until the player is
                        // ready. Any failure here lands in the catch below, which releases the
                        // player and shows a message.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        playbackState = 1;

                        // Existing callbacks are removed before posting, so only one updater chain
                        // runs at a time.
                        handler.removeCallbacks(progressUpdater);
                        handler.postDelayed(progressUpdater, 100);
                    } catch (Exception e) {
                        // The ringtone can't be played: the unprepared player is dropped and the user is told.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        playbackState = 0;
                        Toast.makeText(this, "Couldn't play this ringtone", Toast.LENGTH_SHORT).show();
                    }

                    updatePlayPauseIcon();
                } else {
                    // Pausing sets state 2 and resuming sets state 1. The updater is posted either
                    // way, but when paused it stops again on its first run.
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            playbackState = 2;
                        }
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            playbackState = 1;
                        }
                    }

                    updatePlayPauseIcon();
                    handler.removeCallbacks(progressUpdater);
                    handler.postDelayed(progressUpdater, 100);
                }
                break;
            case R.id.btnOption1:
                applyAsSound(1);
                break;
            case R.id.btnOption2:
                applyAsSound(2);
                break;
            case R.id.btnOption3:
                applyAsSound(3);
                break;
            case R.id.btnOption4:
                applyAsSound(4);
                break;
            case R.id.btnShare:
                // A failure while sharing is only logged, so the screen stays usable.
                try {
                    shareApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtdtls);

        // The screen needs the "item" extra; the title and formatted duration are taken from it.
        Bundle bundle = getIntent().getExtras();
        ringtone = (SongItem) bundle.getSerializable("item");
        TextView tvTime = findViewById(R.id.tvTime);
        ((TextView) findViewById(R.id.tvName)).setText(ringtone.title);
        tvTime.setText(MediaUtils.formatDuration(getApplicationContext(), ringtone.getDurationSeconds()));
        playPauseButton = findViewById(R.id.btnPlayPause);
        audioProgress = findViewById(R.id.btnAudioProgress);
        bindClick(R.id.btnBack);
        bindClick(R.id.btnPlayPause);
        bindClick(R.id.btnShare);
        bindClick(R.id.btnOption1);
        bindClick(R.id.btnOption2);
        bindClick(R.id.btnOption3);
        bindClick(R.id.btnOption4);

        optionViews.add(findViewById(R.id.btnOption1));
        optionViews.add(findViewById(R.id.btnOption2));
        optionViews.add(findViewById(R.id.btnOption3));
        optionViews.add(findViewById(R.id.btnOption4));
        // Each option button starts at zero scale and grows to full size, with start delays of
        // 330, 430, 530 and 630 ms for buttons 1 to 4.
        long delay = 230;
        for (int i = 0; i < optionViews.size(); i++) {
            View op = optionViews.get(i);
            op.setScaleX(0);
            op.setScaleY(0);
            delay += 100;
            op.animate().setStartDelay(delay).scaleX(1).scaleY(1);
        }


        // Loads a native banner ad with the placement id from resources; NativeBannerListener
        // receives this activity.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.NativeBanner2));
        NativeBannerListener adListener = new NativeBannerListener(this);
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(adListener)
                                .build());
    }

    /**
     * Opens the contact picker once READ_CONTACTS is granted, using the same request code 2115
     * that onActivityResult expects.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int code = 47;
        if (requestCode == code) {
            // The default entry keeps the get below from returning null when READ_CONTACTS is
            // missing from the arrays; such a result then counts as granted.
            HashMap<String, Integer> permissionResults = new HashMap<>();
            permissionResults.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            // An empty result, as when the request is cancelled, leaves the picker closed.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }
                if (permissionResults.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2115);
                }
            }
        }
    }

    /**
     * Shows the "Success" text in the custom toast layout, centred vertically and displayed for
     * the long duration.
     */
    public final void showSuccessToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        text.setText(R.string.Success);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows the pause icon while playing and the play icon for states 0 and 2; any other value
     * leaves the icon unchanged.
     */
    public final void updatePlayPauseIcon() {
        switch (playbackState) {
            case 1:
                playPauseButton.setImageResource(R.drawable.pause_ic_big);
                break;
            case 0:
            case 2:
                playPauseButton.setImageResource(R.drawable.play_ic_big);
                break;
        }
    }

    /**
     * At the end of the track the state becomes 2 and the bar resets to 0. The next press calls
     * start on the same player, which plays the track again from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playbackState = 2;
        audioProgress.setProgress(0);
        updatePlayPauseIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the preview.
        handler.removeCallbacks(progressUpdater);
        // The player is released and the field cleared, so no playback or progress updates
        // continue once the screen is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
