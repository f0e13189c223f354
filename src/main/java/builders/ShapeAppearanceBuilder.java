package builders;

import calendar.style.CornerSize;

/**
 * What ShapeAppearanceModel.builder reads from the styles, for the model to take.
 */
public class ShapeAppearanceBuilder {
    public CornerSize cornerSize;
}
