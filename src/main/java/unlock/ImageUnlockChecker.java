package unlock;

import android.content.Context;
import android.content.SharedPreferences;

import modes.GameModes;
import util.PuzzleUtils;

public final class ImageUnlockChecker {
    private ImageUnlockChecker() {
    }

    // Image 1 is always open; image n opens once image n - 1 is solved in some mode.
    public static boolean isUnlocked(Context context, int imageNum, String packageName) {
        if (imageNum == 1) {
            return true;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences((String) null, 0);
        for (int size = 3; size <= 8; size++) {
            if (prefs.getBoolean(PuzzleUtils.puzzleKey(packageName, imageNum - 1, GameModes.modeFor(size)), false)) {
                return true;
            }
        }
        return false;
    }
}
