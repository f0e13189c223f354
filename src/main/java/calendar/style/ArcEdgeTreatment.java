package calendar.style;

import treatment.PathTreatment;

/**
 * Draws a 90 degree arc starting at 180 degrees, then a straight line along the x axis to
 * interpolation times length.
 */
public final class ArcEdgeTreatment extends PathTreatment {
    // Quarter arc starting at 180 degrees, then a line out to the arc's end point.
    @Override
    public final void getEdgePath(float length, float interpolation, ShapePath shapePath) {
        float angle = 180.0f;
        float sweep = 90.0f;
        shapePath.startArc(interpolation * length, angle, sweep);
        // Math.sin of 90 degrees is 1, so x = interpolation * length. For example, 0.5 * 100 = 50.
        double sweepSin = Math.sin(Math.toRadians(sweep));
        float x = (float) (interpolation * sweepSin * length);
        // Math.sin of 0 is 0, so y is always 0.
        double zeroSin = Math.sin(Math.toRadians(0.0));
        float y = (float) (interpolation * zeroSin * length);
        shapePath.lineTo(x, y);
    }
}
