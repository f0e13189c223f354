package calendar.style;

import android.content.Context;
import android.content.res.TypedArray;

import com.torvalio.activity.R;

import builders.ShapeAppearanceBuilder;

/**
 * The shape of a calendar item: its corner size.
 */
public class ShapeAppearanceModel {
    public final CornerSize cornerSize;

    public ShapeAppearanceModel(ShapeAppearanceBuilder builder) {
        this.cornerSize = builder.cornerSize;
    }

    /**
     * Reads the cornerSize of the shape appearance style, then of its overlay, which wins where
     * it sets one. A style id of 0, or a style without cornerSize, leaves defaultCornerSize.
     */
    public static ShapeAppearanceBuilder builder(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder();
        builder.cornerSize = readCornerSize(context, shapeAppearanceResId, defaultCornerSize);
        builder.cornerSize = readCornerSize(context, shapeAppearanceOverlayResId, builder.cornerSize);
        return builder;
    }

    private static CornerSize readCornerSize(Context context, int styleResId, CornerSize fallback) {
        if (styleResId == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(styleResId, new int[] {R.attr.cornerSize});
        CornerSize cornerSize = a.hasValue(0) ? new CornerSize(a.getDimension(0, 0)) : fallback;
        a.recycle();
        return cornerSize;
    }
}
