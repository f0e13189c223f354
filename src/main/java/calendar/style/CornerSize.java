package calendar.style;

/**
 * A corner radius in pixels.
 */
public class CornerSize {
    public final float size;

    public CornerSize(float size) {
        this.size = size;
    }
}
