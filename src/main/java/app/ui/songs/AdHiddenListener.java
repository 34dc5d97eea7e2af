package app.ui.songs;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import app.model.SongItem;

/**
 * Bound to one song and installed on the shared interstitial by AdClickListener, which replaces it
 * on each click. The details open once the ad is hidden, or when it fails to show; every other
 * callback is ignored.
 */
public class AdHiddenListener implements MaxAdListener {

        public final SongAdapter adapter;
        public final SongItem song;

        public AdHiddenListener(SongAdapter adapter, SongItem song) {
            this.adapter = adapter;
            this.song = song;
        }

        @Override
        public void onAdLoaded(MaxAd ad) { // Not used in this context
        }

        @Override
        public void onAdDisplayed(MaxAd ad) { // Not used in this context
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Open the details once the ad has been closed.
            adapter.openDetails(song);
        }

        @Override
        public void onAdClicked(MaxAd ad) { // Not used in this context
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) { // Not used in this context
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // No ad will be hidden, so open the details now.
            adapter.openDetails(song);
        }
    }
