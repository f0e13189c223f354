package tasks;

import android.view.View;

import com.torvalio.activity.ImagePuzzle;
import com.torvalio.activity.R;

import puzzle.PuzzleMenuController;

/**
 * Runs 2 s after a solve, when the next image is unlocked: hides the pending note, offers the
 * next image when there is one, and opens the menu if it was closed.
 */
public class DelayedCompletionTask implements Runnable {
    private final Boolean menuOpen;
    private final PuzzleMenuController menuController;
    private final ImagePuzzle activity;

    // The two ints are the ones ImagePuzzle passes; nothing here depends on them.
    public DelayedCompletionTask(Boolean menuOpen, PuzzleMenuController menuController, ImagePuzzle activity, int kind, int flags) {
        this.menuOpen = menuOpen;
        this.menuController = menuController;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.puzzleUnlockPending).setVisibility(View.GONE);
        if (activity.imageNum < activity.imageCount) {
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.nextLabel.setVisibility(View.VISIBLE);
        }
        if (!menuOpen) {
            menuController.collapse();
        }
        activity.updateToggleIcon();
    }
}
