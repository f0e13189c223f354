// Stand-in for play-services-instantapps, which is not served here: with no store to install
// from, the prompt goes straight to the intent meant for after the install.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        activity.startActivity(postInstallIntent);
        return true;
    }
}
