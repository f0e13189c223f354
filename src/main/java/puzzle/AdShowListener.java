package puzzle;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.torvalio.activity.ImagePuzzle;

import ads.AdManager;

/**
 * Keeps a loaded interstitial in AdManager.interstitial, with the activity's adShowCallback; a
 * failed load leaves none.
 */
public class AdShowListener extends InterstitialAdLoadCallback {
    private final ImagePuzzle activity;

    // The int is the one ImagePuzzle passes; nothing here depends on it.
    public AdShowListener(ImagePuzzle activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        ad.setFullScreenContentCallback(activity.adShowCallback);
        AdManager.interstitial = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdManager.interstitial = null;
    }
}
