/*
 * Runs a ringtone list screen: it loads songs into a RecyclerView, plays the tapped one with a
 * MediaPlayer, and keeps the name label, play button, seek bar and rows in step with playback.
 * Control passes through playTrack, which stops any old player, builds and starts a new one, and
 * then calls updateUi to redraw from currentIndex and playState; togglePlayPause, skip and the row
 * callbacks all lead back to it. While a track plays, progressUpdater re-posts itself on the
 * main-thread handler and writes the position into both the seek bar and the current row. Tracks
 * load at creation when storage access is already held, otherwise after the permission reply.
 * Creation also starts loading a native banner ad and an interstitial ad.
 */
package com.DalneRen.GalaxyS20UltraRingtone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.core.base.BaseActivity;
import app.ringtone.core.base.ExitDialogListener;
import app.ringtone.core.base.InterstitialListener;
import app.ringtone.core.base.NativeBannerListener;
import app.ringtone.core.base.RateDialogListener;
import app.model.SongItem;
import app.ui.songs.AdClickListener;
import app.ui.songs.SongAdapter;
import app.util.MediaUtils;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.DalneRen.GalaxyS20UltraRingtone.utility.AppController;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
{
/**
 * Static, so one ad object is shared by every instance of this activity; onDestroy clears it.
 */
public static MaxInterstitialAd interstitialAd;
	public NativeBannerAd nativeBannerAd;
    public ArrayList<SongItem> tracks;
    public SongAdapter adapter;
    public MediaPlayer mediaPlayer;
    /**
     * Index into tracks of the selected song; -1, set near the end of onCreate, means none, and
     * every reader checks it against tracks.size() before use.
     */
    public int currentIndex;
    // 0 = stopped, 1 = playing, 2 = paused
    public int playState;
    /**
     * Only the stopped state has a named constant; playing and paused appear as the literals 1 and
     * 2 in updateUi, togglePlayPause and getPlayIconRes.
     */
    public static final int PLAYER_STATE_STOPPED = 0;
    public ImageView playPauseButton;
    public TextView nameView;
    public SeekBar seekBar;
    /**
     * Built on the thread that creates the activity, the main thread, so progressUpdater runs
     * where it may touch views.
     */
    public Handler handler = new Handler();
    // Reads the durations that a row still lacks, off the UI thread.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final String logTag = MainActivity.class.getSimpleName();
    /**
     * Keeps polling only while the player is playing: once it pauses, stops or is released, the
     * runnable stops re-posting itself until scheduleProgressUpdate starts it again.
     */
    public final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                int progressPercent = MediaUtils.getProgressPercent(
                        mediaPlayer.getCurrentPosition(),
                        mediaPlayer.getDuration());
                seekBar.setProgress(progressPercent);
                try
                {
                    // Guards against the list having shrunk, so the row write can't index past its
                    // end.
                    if (adapter.getItemCount() > currentIndex)
                    {
                        adapter.songs.get(currentIndex).currentPosition = progressPercent;
                        // Redraws just the one row rather than the whole list on each tick.
                        adapter.notifyItemRangeChanged(currentIndex, 1);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 0L);
            }
        }
    };

    /**
     * Refills tracks in place, so the adapter, which holds the same list, sees the new songs after
     * notifyDataSetChanged.
     */
    public final void loadTracks()
    {
        tracks.clear();
        // The shared loader is created on first use and reused afterwards.
        if (MediaUtils.instance == null)
        {
            MediaUtils.instance = new MediaUtils();
        }
        tracks.addAll(MediaUtils.instance.loadSongs(getApplicationContext()));
        adapter.songs = tracks;
        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping the row that is already loaded only pauses or resumes it; any other index clears the
     * old row's playing flag, replaces the player and starts the new track from the beginning. An
     * index at or beyond tracks.size() changes nothing.
     */
    public void playTrack(int index)
    {
        if (mediaPlayer != null && currentIndex == index && tracks.size() > currentIndex)
        {
            togglePlayPause();
            return;
        }

        if (currentIndex > -1 && tracks.size() > currentIndex)
        {
            SongItem previousTrack = tracks.get(currentIndex);
            previousTrack.playing = false;
        }

        if (tracks.size() > index)
        {
            currentIndex = index;
            SongItem track = tracks.get(index);
            try
            {
                // Releases the old player first; because currentIndex already points at the new
                // track, the updateUi it calls resets that row to stopped before playback begins.
                stopPlayer();

                Uri targetUri = track.getUri(this);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(), targetUri);
                // Prepares synchronously on the UI thread, so the call blocks until the source is
                // ready and any failure lands in the catch below.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = 1;
                track.currentPosition = 0;
                scheduleProgressUpdate();
            } catch (Exception e)
            {
                // The track can't be played: the unprepared player is dropped and the user is told.
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playState = PLAYER_STATE_STOPPED;
                Toast.makeText(this, "Couldn't play this track", Toast.LENGTH_SHORT).show();
            }
            // Runs on success and failure alike, so the row and bar end up showing either playing
            // (state 1) or stopped.
            updateUi();
        }
    }

    /**
     * Redraws from playState; with no valid currentIndex, such as -1 or an empty list, it does
     * nothing. Stopped clears the name and progress, playing shows the title and restarts polling,
     * paused keeps the title but shows the play icon.
     */
    public final void updateUi()
    {
        if (currentIndex > -1 && tracks.size() > currentIndex)
        {
            SongItem track = tracks.get(currentIndex);
            switch (playState)
            {
                case PLAYER_STATE_STOPPED:
                    nameView.setText("");
                    track.playing = false;
                    adapter.notifyDataSetChanged();
                    playPauseButton.setImageResource(R.drawable.play_btn);
                    seekBar.setProgress(0);
                    track.currentPosition = 0;
                    break;

                case 1:
                    nameView.setText(track.title);
                    track.playing = true;
                    adapter.notifyDataSetChanged();
                    playPauseButton.setImageResource(R.drawable.pause_btn);
                    scheduleProgressUpdate();
                    break;

                case 2:
                    nameView.setText(track.title);
                    track.playing = false;
                    adapter.notifyDataSetChanged();
                    playPauseButton.setImageResource(R.drawable.play_btn);
                     break;

                default:
                    break;
            }
        }
    }

    /**
     * Replaces the default back action with a two-button dialog; setCancelable(false) means back
     * or an outside tap won't dismiss it, so one of the buttons must be chosen.
     */
    @Override
        public void onBackPressed() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Like This App");
    builder.setMessage("Do you have a few seconds to rate this app? We want to hear your opinion. Thanks");
    builder.setCancelable(false);
    builder.setPositiveButton("EXIT", new ExitDialogListener(this));
    builder.setNegativeButton("Rate 5 Stars", new RateDialogListener(this));
    builder.create().show();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v)
    {
        // btnOption1 is bound in onCreate but has no case here, so its clicks fall to default and
        // do nothing.
        switch (v.getId())
        {
            case R.id.btnPlayPause:
                togglePlayPause();
                break;

            case R.id.btnPrev:
                skip(false);
                break;

            case R.id.btnNext:
                skip(true);
                break;

            case R.id.btnOption3:
               startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.btnShare:
             shareApp();

                break;

            case R.id.btnOption4:
            // The application context is not an activity, so the new-task flag set below is needed
            // for startActivity to accept the intent.
            Context context = AppController.getInstance().getApplicationContext();
            Intent appMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            try {
                appMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appMarket);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
            }
                break;

            default:
                break;
        }
    }

    /**
     * Called when a track plays to its end: the row and bar return to the start, but playState
     * stays at 1 and the finished player is kept, so the next togglePlayPause starts it again from
     * the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        adapter.notifyDataSetChanged();
        playPauseButton.setImageResource(R.drawable.play_btn);
        seekBar.setProgress(0);
        SongItem track = tracks.get(currentIndex);
        track.playing = false;
        track.currentPosition = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaced by -1 further down; updateUi, reached through stopPlayer, reads it before then
        // but does nothing while tracks is still empty.
        currentIndex = 0;

        // The same left-edge slide animates this window when another activity, such as the about
        // screen, opens over it and when it returns.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.LEFT);
        slide.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        getWindow().setReenterTransition(slide);
        getWindow().setExitTransition(slide);


        nameView = findViewById(R.id.tvName);
        playPauseButton = findViewById(R.id.btnPlayPause);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Marks the first bottom-bar option as the current one.
        findViewById(R.id.btnOption1).setSelected(true);


        bindClick(R.id.btnOption1);
        bindClick(R.id.btnOption3);
        bindClick(R.id.btnOption4);
        bindClick(R.id.btnPrev);
        bindClick(R.id.btnPlayPause);
        bindClick(R.id.btnNext);
        bindClick(R.id.btnShare);
        tracks = new ArrayList<>();
        RecyclerView listView = findViewById(R.id.rvList);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter receives the same list object that loadTracks later fills in place.
        adapter = new SongAdapter(this, tracks);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listView.setAdapter(adapter);





        // Native Banner
        AudienceNetworkAds.initialize(this);
		// The ad unit id comes from a string resource, and the listener is given this activity.
		nativeBannerAd = new NativeBannerAd(this, getString(R.string.NativeBanner1));

		NativeBannerListener nativeAdListener = new NativeBannerListener(this);

        // load the ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener)
                        .build());



        // Starts with no song selected: the player is cleared and currentIndex becomes -1, so no
        // row is marked and the play button falls back to playing the first track.
        nameView.setText("");
        stopPlayer();
        currentIndex = -1;

        // Loads the Tracks
        if (MediaUtils.checkStoragePermissions(this, false))
        {
            loadTracks();
        } else {
            // The second call passes true; onRequestPermissionsResult then loads the tracks once
            // both storage permissions come back granted.
            MediaUtils.checkStoragePermissions(this, true);
        }

        // Load the Ad //
        interstitialAd = new MaxInterstitialAd(getString(R.string.InterstitialAd1),this);
        // A new ad is built for each created activity and stored in the static field, replacing
        // any earlier one.
        interstitialAd.setListener(new InterstitialListener(this));

        interstitialAd.loadAd();

       }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar)
    {
        // Stops polling while the user drags, so the updater doesn't move the thumb under their
        // finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
        if (mediaPlayer != null)
        {
            handler.removeCallbacks(progressUpdater);
            final int progress = seekBar.getProgress();
            // Maps the thumb's 0 to 100 position onto the track in whole seconds: progress 50 on a
            // 125000 ms track gives 125 seconds, scaled to 62.5, cut to 62, so playback jumps to
            // 62000 ms.
            final int duration = mediaPlayer.getDuration();
            // seek to whole seconds
            mediaPlayer.seekTo((int) (progress / 100d * (duration / 1000)) * 1000);
            scheduleProgressUpdate();
        }
    }

    /**
     * Moves one track forward or back and plays it; nothing happens past either end. With five
     * tracks, index 3 forward plays 4, index 4 forward does nothing, and with nothing selected
     * (-1) forward plays track 0 while back does nothing.
     */
    public final void skip(boolean forward)
    {
        int maxSize = tracks.size();
        int currentIndex = this.currentIndex;
        if (forward)
        {
            final int nextIndex = this.currentIndex + 1;
            if (nextIndex < maxSize)
            {
                playTrack(nextIndex);
            }
        } else
        {
            if (currentIndex > 0)
            {
                currentIndex--;
                playTrack(currentIndex);
            }
        }
    }

    /**
     * With no player yet, the first track is played; otherwise the current player is paused or
     * resumed and playState set to 2 or 1 before the redraw.
     */
    public final void togglePlayPause()
    {
        if (mediaPlayer == null)
        {
            playTrack(0);
            return;
        }
        if (mediaPlayer.isPlaying())
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.pause();
                playState = 2;
            }
        } else
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.start();
                playState = 1;
            }
        }
        updateUi();
    }

    /**
     * Works with or without a player: any player is stopped, released and dropped, then the state
     * becomes stopped and the screen is redrawn.
     */
    public final void stopPlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = PLAYER_STATE_STOPPED;
        updateUi();
    }

    public void scheduleProgressUpdate()
    {
        // Clearing pending posts first leaves only one progressUpdater queued, however often this
        // is called.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 0L);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the player so its audio ends with the activity.
        stopPlayer();
        // The shared ad would otherwise keep this activity alive through its listener.
        interstitialAd = null;
    }

    /**
     * Both storage permissions are seeded as granted, so one absent from the reply counts as
     * granted; tracks load only when both end up granted. An empty grant array, as when the
     * request is cancelled, loads nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 45:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length <= 0)
                {
                    break;
                }
                for (int i = 0; i < permissions.length; i++)
                {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    loadTracks();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The row of the track that is playing shows the progress ring and the state icon.
     */
    public boolean hasPlayingSong(SongItem song)
    {
        // Reads the flag that playTrack, updateUi and onCompletion set and clear.
        return song.playing;
    }

    public int getPlayIconRes(int state)
    {
        // Picks the pause icon for state 1 (playing) and the play icon for every other state.
        return state == 1 ? R.drawable.pause_btn : R.drawable.play_btn;
    }

    /**
     * A row's menu button opens the song's details through the interstitial.
     */
    public void showTrackOptions(View view, SongItem song, int position)
    {
        // Builds a fresh listener for each tap and fires it at once with the tapped view.
        new AdClickListener(adapter, song).onClick(view);
    }

    @Override
    public void onPause() {
        // Adds nothing beyond the base class behaviour.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
