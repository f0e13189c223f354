/*
 * Keeps one shared AdManager, made on the first getInstance call and returned by every later one.
 * It asks for a banner in a given view and starts interstitial loads. Load results go to the
 * caller's callback. The static interstitial slot is never written here: AdShowListener fills it
 * when an ad loads, and AdCloseListener empties it once the ad has shown.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the banner and the interstitials. The loaded interstitial waits in interstitial until it
 * is shown.
 */
public class AdManager {
    private static final String INTERSTITIAL_UNIT_ID = "interstitial";

    public static InterstitialAd interstitial;

    private static AdManager instance;

    /**
     * The context argument is not read; only the first call constructs.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadBanner(Activity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitial(Activity activity, InterstitialAdLoadCallback callback) {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT_ID, new AdRequest.Builder().build(), callback);
    }
}
