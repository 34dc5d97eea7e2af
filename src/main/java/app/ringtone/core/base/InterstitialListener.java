/*
 * Ad listener for MainActivity's static interstitial. Only onAdHidden acts: it asks that same
 * shared ad object to load again, so one is ready for the next showing. The load, display, click
 * and failure callbacks do nothing, so a failed load is never retried from here.
 */
package app.ringtone.core.base;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;

/**
 * The interstitial's first listener, until AdClickListener replaces it. Once an ad is hidden it
 * loads the next; every other callback is ignored.
 */
public class InterstitialListener implements MaxAdListener {

    public final MainActivity activity;

    public InterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // This reads the static field rather than going through the held activity, so
        // MainActivity.interstitialAd must already be set when an ad is hidden.
        MainActivity.interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }
}
