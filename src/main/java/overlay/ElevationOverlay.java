package overlay;

/**
 * The elevation overlay that a ShapeState may carry; nothing reads it yet.
 */
public class ElevationOverlay {
}
