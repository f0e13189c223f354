package puzzle;

import android.view.View;

import com.torvalio.activity.ImagePuzzle;

/**
 * Kind 0, the small preview: shows the large one. Kind 1, the large preview: hides it.
 */
public class ImageClickListener implements View.OnClickListener {
    private final ImagePuzzle activity;
    private final int kind;

    public ImageClickListener(ImagePuzzle activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.previewVisible = kind == 0;
        activity.previewBottom.setVisibility(kind == 0 ? View.VISIBLE : View.GONE);
    }
}
