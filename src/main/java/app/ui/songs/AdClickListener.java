/*
 * Handles a click on a song by showing the shared interstitial when ready, otherwise opening the
 * details directly, then re-arms the ad for this song and requests another load.
 */
package app.ui.songs;

import android.view.View;

import app.model.SongItem;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

public final class AdClickListener implements View.OnClickListener {

        public final SongAdapter adapter;
        public final SongItem song;

        public AdClickListener(SongAdapter adapter, SongItem song) {
            this.adapter = adapter;
            this.song = song;
        }

        @Override
        public final void onClick(View v) {
            if (MainActivity.interstitialAd.isReady()) {
                MainActivity.interstitialAd.showAd();
            } else {
                // Without a ready ad, open the details right away.
                adapter.openDetails(song);
            }

            // Replaces any earlier listener, so the ad's hide or display-failure callback opens
            // this song's details rather than a previously clicked one.
            MainActivity.interstitialAd.setListener(new AdHiddenListener(adapter, song));
            // Requests a fresh ad so a later click can find one ready.
            MainActivity.interstitialAd.loadAd();
        }
    }
