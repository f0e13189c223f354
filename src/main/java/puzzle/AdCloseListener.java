package puzzle;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.torvalio.activity.ImagePuzzle;

import ads.AdManager;
import ads.AdStateStore;

/**
 * Once an interstitial shows, marks it shown and drops it, so it is shown only once.
 */
public class AdCloseListener extends FullScreenContentCallback {
    private final ImagePuzzle activity;

    // The int is the one ImagePuzzle passes; nothing here depends on it.
    public AdCloseListener(ImagePuzzle activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AdStateStore.stateFor(activity, false).adShown = true;
        AdManager.interstitial = null;
    }
}
