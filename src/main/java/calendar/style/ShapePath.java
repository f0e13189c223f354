package calendar.style;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Records an edge treatment's outline in path.
 */
public class ShapePath {
    public final Path path = new Path();

    /**
     * Begins the path with an arc of the given radius on the circle centred at (radius, radius),
     * from startAngle over sweep degrees (clockwise, 0 pointing along the x axis).
     */
    public void startArc(float radius, float startAngle, float sweep) {
        path.reset();
        path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), startAngle, sweep, true);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }
}
