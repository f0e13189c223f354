package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.torvalio.activity.ImagePuzzle;

import modes.GameModes;

/**
 * Argument checks, and the puzzle's saved state: the app's preferences hold, per package, image
 * and mode, the solved flag under puzzleKey and the tile order under puzzleKey + "tile" + i.
 */
public final class PuzzleUtils {
    private PuzzleUtils() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkInset(int inset) {
        checkArgument(inset >= 0, "Inset must be zero or more: " + inset);
    }

    public static String puzzleKey(String packageName, int imageNum, int mode) {
        return packageName + "_" + imageNum + "_" + mode;
    }

    // The preferences that ImagePuzzle reads and writes.
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences((String) null, 0);
    }

    /**
     * Saves where each tile is. A solved board clears the saved order, so the next game of that
     * image and mode starts shuffled.
     */
    public static void saveTileOrder(Context context, boolean solved, String packageName, int imageNum, int gridSize, int mode, int[] tileOrder) {
        String key = puzzleKey(packageName, imageNum, mode);
        SharedPreferences.Editor editor = preferences(context).edit();
        for (int i = 0; i < gridSize * gridSize; i++) {
            if (solved) {
                editor.remove(key + "tile" + i);
            } else {
                editor.putInt(key + "tile" + i, tileOrder[i]);
            }
        }
        editor.commit();
    }

    /**
     * Puts the saved tile order back on the board that buildBoard has just made, where child i is
     * the tile whose home slot is i. Tiles with no saved slot stay home.
     */
    public static void saveProgress(ImagePuzzle puzzle, String packageName, int imageNum, int gridSize, int mode) {
        SharedPreferences prefs = preferences(puzzle);
        String key = puzzleKey(packageName, imageNum, mode);
        for (int i = 0; i < gridSize * gridSize; i++) {
            puzzle.tileOrder[i] = prefs.getInt(key + "tile" + i, i);
            puzzle.boardLayout.getChildAt(i).setLayoutParams(puzzle.tileLayoutParams[puzzle.tileOrder[i]]);
        }
    }

    // The inverse of GameModes.modeFor: the board size of a mode.
    public static int gridSizeFor(int mode) {
        for (int size = 3; size <= 8; size++) {
            if (GameModes.modeFor(size) == mode) {
                return size;
            }
        }
        throw new IllegalArgumentException("No board size for mode " + mode);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean shouldShowHintButtons(Context context) {
        return preferences(context).getBoolean("ShowHintButtons", false);
    }
}
