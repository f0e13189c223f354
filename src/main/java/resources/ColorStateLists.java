package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class ColorStateLists {
    private ColorStateLists() {
    }

    // A colour or colour state list attribute as a ColorStateList; null when it is unset.
    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        return a.getColorStateList(index);
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
