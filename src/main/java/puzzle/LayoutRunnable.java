package puzzle;

import com.torvalio.activity.ImagePuzzle;

/**
 * Runs once the puzzle's views are laid out: the menu starts hidden and the icon follows.
 */
public class LayoutRunnable implements Runnable {
    private final ImagePuzzle activity;

    // The int is the one ImagePuzzle passes; nothing here depends on it.
    public LayoutRunnable(ImagePuzzle activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.menuController.expand();
        activity.updateToggleIcon();
    }
}
