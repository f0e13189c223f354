package puzzle;

import android.view.View;

import com.torvalio.activity.ImagePuzzle;

/**
 * Shows and hides the puzzle's bottom menu: expand gives the puzzle the room and hides the menu,
 * collapse shows it again. menuOpen follows.
 */
public class PuzzleMenuController {
    private final ImagePuzzle activity;

    public PuzzleMenuController(ImagePuzzle activity) {
        this.activity = activity;
    }

    public void expand() {
        activity.bottomLayout.setVisibility(View.INVISIBLE);
        activity.menuOpen = false;
    }

    public void collapse() {
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.menuOpen = true;
    }
}
