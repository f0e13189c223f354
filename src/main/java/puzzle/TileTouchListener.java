package puzzle;

import android.view.MotionEvent;
import android.view.View;

import com.torvalio.activity.ImagePuzzle;

/**
 * Kind 1, a tile: picks the tile up as the activity's draggedView and leaves the touch unhandled,
 * so it reaches ImagePuzzle.onTouchEvent. Kind 0, the toggle icon: shows or hides the menu.
 */
public class TileTouchListener implements View.OnTouchListener {
    private final ImagePuzzle activity;
    private final int kind;

    public TileTouchListener(ImagePuzzle activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (kind == 1) {
            activity.draggedView = view;
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.menuOpen) {
                activity.menuController.expand();
            } else {
                activity.menuController.collapse();
            }
            activity.updateToggleIcon();
        }
        return true;
    }
}
