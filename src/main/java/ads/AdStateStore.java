package ads;

import android.content.Context;

/**
 * Whether the current game has shown its interstitial.
 */
public class AdStateStore {
    private static AdStateStore current;

    public boolean adShown;

    // A fresh state replaces the current one; otherwise the current one is kept.
    public static AdStateStore stateFor(Context context, boolean fresh) {
        if (fresh || current == null) {
            current = new AdStateStore();
        }
        return current;
    }
}
