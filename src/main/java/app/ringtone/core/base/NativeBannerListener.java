/*
 * Native banner listener that acts only when an ad loads. It renders the ad with the SDK's
 * 100-high banner template and appends the result to the nativeBannerContainer of the activity it
 * was given. It overrides no other callback.
 */
package app.ringtone.core.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

/**
 * Puts the loaded native banner into its screen's banner container.
 */
public class NativeBannerListener implements NativeAdListener {

    public final Activity activity;

    public NativeBannerListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        ViewGroup container = activity.findViewById(R.id.nativeBannerContainer);
        // Each load appends one more view. The cast holds only when this listener is attached to a
        // NativeBannerAd, and the layout must contain nativeBannerContainer, or findViewById
        // returns null.
        container.addView(NativeBannerAdView.render(activity, (NativeBannerAd) ad, NativeBannerAdView.Type.HEIGHT_100));
    }
}
