package attrs;

import com.torvalio.activity.R;

public final class CalendarStyleAttrs {
    /**
     * The attributes that BitmapLoader.fromStyle reads, by index: 0 inset start, 1 inset end,
     * 2 inset top, 3 inset bottom, 4 checked colour, 5 shape appearance, 6 its overlay, 7 pressed
     * colour, 8 stroke width, 9 focused colour.
     */
    public static final int[] CALENDAR_ITEM = R.styleable.CalendarItem;

    private CalendarStyleAttrs() {
    }
}
