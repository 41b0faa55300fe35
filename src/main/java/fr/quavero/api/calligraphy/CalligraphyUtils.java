package fr.quavero.api.calligraphy;

import android.content.Context;
import android.widget.TextView;

/**
 * Font helpers of this Calligraphy fork; the typeface work is done by Calligraphy itself.
 */
public final class CalligraphyUtils {

    private CalligraphyUtils() {
    }

    /**
     * Applies the font at this assets path to the TextView.
     *
     * @return true if the font was found and applied
     */
    public static boolean applyFontToTextView(Context context, TextView textView, String fontPath) {
        return uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(context, textView, fontPath);
    }
}
