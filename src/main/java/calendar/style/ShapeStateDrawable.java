package calendar.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws its ShapeState: the bounds in the fill colour, corners rounded to the shape's corner size.
 */
public class ShapeStateDrawable extends Drawable {
    public final ShapeState state;

    // Set while the state has changes that the next draw has yet to pick up.
    public boolean needsUpdate;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeStateDrawable(ShapeState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(state.paintStyle);
        paint.setStrokeWidth(state.strokeWidth);
        paint.setColor(state.fillColor == null ? Color.TRANSPARENT : state.fillColor.getColorForState(getState(), state.fillColor.getDefaultColor()));
        paint.setAlpha(state.alpha);
        float corner = state.shapeAppearance == null ? 0 : state.shapeAppearance.cornerSize.size;
        canvas.drawRoundRect(new RectF(getBounds()), corner, corner, paint);
        needsUpdate = false;
    }

    @Override
    public void setAlpha(int alpha) {
        state.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
