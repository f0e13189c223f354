/*
 * Holds the shared drawing state of a shape drawable: colours, tint, alpha values, stroke, shadow
 * and elevation settings, padding and the shape appearance. newDrawable passes this state to a new
 * ShapeStateDrawable and marks that drawable as needing an update. Both constructors first assign
 * the same defaults; the copy constructor then takes every value from another state, while the
 * other constructor only sets the shape appearance and clears the overlay.
 */
package calendar.style;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import overlay.ElevationOverlay;

public class ShapeState extends Drawable.ConstantState {
    public ColorStateList strokeColor;

    public ColorStateList strokeTint;

    public ColorStateList tintList;

    public PorterDuff.Mode tintMode;
    public int alpha;
    public ColorStateList fillColor;
    public int fillAlpha;
    public boolean dirty;
    public Paint.Style paintStyle;
    public ElevationOverlay elevationOverlay;
    public float elevation;
    public ShapeAppearanceModel shapeAppearance;
    public float shadowRadius;
    public Rect padding;
    public float strokeWidth;
    public float scale;
    public float shadowOffset;
    public int strokeAlpha;
    public float shadowScale;
    public int shadowAlpha;
    public int tintAlpha;

    @Override
    public Drawable newDrawable() {
        ShapeStateDrawable d = new ShapeStateDrawable(this);
        d.needsUpdate = true;
        return d;
    }


    /**
     * ColorStateLists, the shape appearance and the elevation overlay are shared with orig by
     * reference. padding gets its own Rect, so changing one state's padding leaves the other's
     * alone.
     */
    public ShapeState(ShapeState orig) {
        // Defaults are assigned first and then overwritten by orig's values, which leaves a copy
        // of orig, with padding still null when orig has none.
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.strokeTint = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scale = 1.0f;
        this.shadowScale = 1.0f;
        this.alpha = 255;
        this.elevation = 0.0f;
        this.shadowRadius = 0.0f;
        this.shadowOffset = 0.0f;
        this.fillAlpha = 0;
        this.strokeAlpha = 0;
        this.shadowAlpha = 0;
        this.tintAlpha = 0;
        this.dirty = false;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeAppearance = orig.shapeAppearance;
        this.elevationOverlay = orig.elevationOverlay;
        this.strokeWidth = orig.strokeWidth;
        this.fillColor = orig.fillColor;
        this.strokeColor = orig.strokeColor;
        this.tintMode = orig.tintMode;
        this.strokeTint = orig.strokeTint;
        this.alpha = orig.alpha;
        this.scale = orig.scale;
        this.shadowAlpha = orig.shadowAlpha;
        this.fillAlpha = orig.fillAlpha;
        this.dirty = orig.dirty;
        this.shadowScale = orig.shadowScale;
        this.elevation = orig.elevation;
        this.shadowRadius = orig.shadowRadius;
        this.shadowOffset = orig.shadowOffset;
        this.strokeAlpha = orig.strokeAlpha;
        this.tintAlpha = orig.tintAlpha;
        this.tintList = orig.tintList;
        this.paintStyle = orig.paintStyle;
        if (orig.padding != null) {
            this.padding = new Rect(orig.padding);
        }
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    /**
     * Starts from the defaults: alpha 255, scale and shadow scale 1, SRC_IN tint mode,
     * FILL_AND_STROKE, and no colours, padding or elevation overlay.
     */
    public ShapeState(ShapeAppearanceModel shapeAppearanceModel) {
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.strokeTint = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scale = 1.0f;
        this.shadowScale = 1.0f;
        this.alpha = 255;
        this.elevation = 0.0f;
        this.shadowRadius = 0.0f;
        this.shadowOffset = 0.0f;
        this.fillAlpha = 0;
        this.strokeAlpha = 0;
        this.shadowAlpha = 0;
        this.tintAlpha = 0;
        this.dirty = false;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeAppearance = shapeAppearanceModel;
        this.elevationOverlay = null;
    }
}
