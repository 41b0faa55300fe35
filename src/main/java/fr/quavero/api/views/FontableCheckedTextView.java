/*
 * Swaps the typeface of a checked text view to match its checked or activated state. The
 * constructor reads two font paths from XML: one for the plain state and one for the checked
 * state. Each call to setChecked or setActivated then passes the new state to applyFont. applyFont
 * picks the matching path and applies it through CalligraphyUtils. Layout-editor previews skip
 * both the attribute reading and the font changes.
 */
package fr.quavero.api.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyUtils;

/**
 * FontableTextView that can apply different fonts in checked or activated
 * mode. Uses {@link CalligraphyUtils} internally.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FontableCheckedTextView extends CheckedTextView {
    static {
        // Runs once when the class is loaded, before any instance exists.
        QuaveroAPI.validate();
    }

    /**
     * Font used when unchecked. It stays null if the view is built from a Context alone or in edit
     * mode, and then applyFont does nothing for this state.
     */
    private String mFontPath;
    /**
     * Font used while checked or activated, read from the view's own styleable.
     */
    private String mFontPathChecked;


    public FontableCheckedTextView(Context context) {
        super(context);
    }

    public FontableCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontableCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            // A one-entry attribute array, so the fontPath value sits at index 0.
            TypedArray textViewTypeArray = context.obtainStyledAttributes(attrs, new int[]{R.attr.fontPath});
            mFontPath = textViewTypeArray.getString(0);
            textViewTypeArray.recycle();

            TypedArray fontableCheckedTextViewTypeArray
                    = context.obtainStyledAttributes(attrs, R.styleable.FontableCheckedTextView);

            mFontPathChecked = fontableCheckedTextViewTypeArray.getString(R.styleable.FontableCheckedTextView_fontPathChecked);

            fontableCheckedTextViewTypeArray.recycle();
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        if (!isInEditMode()) {
            // The activated state selects the font the same way the checked state does.
            applyFont(activated);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        if (!isInEditMode()) {
            applyFont(checked);
        }
    }

    /**
     * Applies the appropriate font, depending on the specified state.
     *
     * @param checked Apply a font that indicates checked state.
     */
    public void applyFont(boolean checked) {
        // This local shadows the field and holds whichever path the state selects.
        String mFontPathChecked = null;

        if (checked) {
            mFontPathChecked = this.mFontPathChecked;
        } else {
            mFontPathChecked = this.mFontPath;
        }

        // A null or empty path leaves the current typeface in place. If no plain font is set,
        // unchecking keeps the checked font.
        if (!TextUtils.isEmpty(mFontPathChecked)) {
            CalligraphyUtils.applyFontToTextView(getContext(), this,
                    mFontPathChecked);
        }
    }
}
