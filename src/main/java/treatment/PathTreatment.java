package treatment;

import calendar.style.ShapePath;

/**
 * Draws one edge of a shape into a ShapePath.
 */
public abstract class PathTreatment {
    public abstract void getEdgePath(float length, float interpolation, ShapePath shapePath);
}
