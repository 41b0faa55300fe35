/*
 * Extends the library image view so that any background, minimum size, scale type or padding the
 * layout leaves unset falls back to library resource defaults, then tints image and background by
 * drawable state. The tint list lives in mTintColor and is resolved again whenever the drawable
 * state or the background changes. A stateful list turns into one SRC_ATOP color filter shared by
 * image and background; anything else clears both filters. The constructor reads nothing in edit
 * mode.
 */
package fr.quavero.api.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

/**
 * This view shows an image with many more attributes.
 * <ul>
 * <li>Background colors.</li>
 * <li>Min width and min height.</li>
 * <li>Scale type.</li>
 * <li>Standard paddings (padding + paddingRight/Left/Top/Bottom).</li>
 * <li>Horizontal and vertical paddings.</li>
 * </ul>
 */
public class QuaveroImageButton extends QuaveroImageView {

    static {
        // Runs once when the class is first initialised, before any instance is constructed.
        QuaveroAPI.validate();
    }

    /**
     * Tint per state, re-applied through setTintColor on each state or background change.
     */
    private ColorStateList mTintColor;


    public QuaveroImageButton(Context context) {
        this(context, null);
    }

    public QuaveroImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuaveroImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode (layout preview) no defaults or attributes are applied.
        if (!isInEditMode()) {

            // default values
            int defaultBackground = getResources().getColor(R.color.image_button_default_background);
            int defaultMinWidth = getResources().getDimensionPixelSize(R.dimen.image_button_default_minWidth);
            int defaultMinHeight = getResources().getDimensionPixelSize(R.dimen.image_button_default_minHeight);
            int defaultScaleType = getResources().getInteger(R.integer.image_button_default_scaleType);
            int defaultPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.image_button_default_paddingHorizontal);
            int defaultPaddingVertical = getResources().getDimensionPixelSize(R.dimen.image_button_default_paddingVertical);
            ColorStateList defaultTintColor = getResources().getColorStateList(R.color.image_button_default_tint_color);

            // styleable values
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButton, defStyle, 0);

            // Background drawable
            TypedArray buttonBackgroundTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background}, defStyle, 0);
            // Without a background value, a plain default color fills the background.
            if (!buttonBackgroundTypedArray.hasValue(0)) {
                setBackgroundColor(defaultBackground);
            }
            buttonBackgroundTypedArray.recycle();
            // Min width and minHeight
            TypedArray buttonMinsTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.minWidth, android.R.attr.minHeight}, defStyle, 0);
            // -1 marks an absent attribute. setMinimumWidth and setMinimumHeight set the View
            // minimums.
            if (buttonMinsTypedArray.getDimension(0, -1) == -1) {
                setMinimumWidth(defaultMinWidth);
            }
            if (buttonMinsTypedArray.getDimension(1, -1) == -1) {
                setMinimumHeight(defaultMinHeight);
            }
            buttonMinsTypedArray.recycle();
            // Scale type
            TypedArray buttonScaleTypeTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.scaleType}, defStyle, 0);
            // The default is an index into ScaleType.values() in declaration order, used only when
            // android:scaleType is absent. Out-of-range values, including negative ones, leave the
            // scale type untouched.
            if (buttonScaleTypeTypedArray.getInt(0, -1) == -1 && defaultScaleType >= 0 && defaultScaleType < ImageView.ScaleType.values().length) {
                setScaleType(ImageView.ScaleType.values()[defaultScaleType]);
            }
            buttonScaleTypeTypedArray.recycle();
            // Padding
            TypedArray buttonPaddingTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom}, defStyle, 0);
            // Horizontal padding comes from paddingHorizontal, else android:padding, else the
            // library default; vertical padding works the same way.
            int paddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.ImageButton_paddingHorizontal, buttonPaddingTypedArray.getDimensionPixelSize(0, defaultPaddingHorizontal));
            int paddingVertical = typedArray.getDimensionPixelSize(R.styleable.ImageButton_paddingVertical, buttonPaddingTypedArray.getDimensionPixelSize(0, defaultPaddingVertical));
            // Per-side values override those. Example: android:padding 6px with paddingRight 2px
            // gives left 6, top 6, right 2, bottom 6.
            setPadding(
                    buttonPaddingTypedArray.getDimensionPixelSize(1, paddingHorizontal),
                    buttonPaddingTypedArray.getDimensionPixelSize(2, paddingVertical),
                    buttonPaddingTypedArray.getDimensionPixelSize(3, paddingHorizontal),
                    buttonPaddingTypedArray.getDimensionPixelSize(4, paddingVertical)
            );
            buttonPaddingTypedArray.recycle();
            // Tint color
            ColorStateList tintColor = typedArray.getColorStateList(R.styleable.ImageButton_tintColor);
            // With no tintColor attribute, the library default list is used.
            if (tintColor == null) {
                tintColor = defaultTintColor;
            }
            // Called after the background is settled, so its filter reaches the final drawable.
            setTintColor(tintColor);
            typedArray.recycle();

        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // super updates the state first; the filter color is then chosen again for that state.
        setTintColor(mTintColor);
    }

    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        // A new background gets the current filter, or has it cleared.
        super.setBackground(background);
        setTintColor(mTintColor);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The deprecated setter re-applies the filter in the same way.
        super.setBackgroundDrawable(background);
        setTintColor(mTintColor);
    }

    public ColorStateList getTintColor() {
        return mTintColor;
    }

    public void setTintColor(ColorStateList tintColor) {
        // Stored first, so later state or background changes re-use this list even when it is
        // null.
        mTintColor = tintColor;
        int[] drawableState = getDrawableState();
        // Only a stateful list with a known drawable state leads to a filter.
        boolean isSelected = (tintColor != null && tintColor.isStateful() && drawableState != null);
        if (isSelected) {
            // A state with no entry gives a transparent filter color, and SRC_ATOP with a
            // transparent source leaves the image as it is. Example: a list with only a pressed
            // color filters while pressed and shows the plain image otherwise.
            setColorFilter(tintColor.getColorForState(drawableState, Color.TRANSPARENT), android.graphics.PorterDuff.Mode.SRC_ATOP);
            if (getBackground() != null) {
                // mutate keeps the filter off other drawables sharing this background's state.
                getBackground().mutate().setColorFilter(tintColor.getColorForState(drawableState, Color.TRANSPARENT), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        }
        else {
            // A null or single-color list clears the filters on both image and background.
            setColorFilter(null);
            if (getBackground() != null) {
                getBackground().setColorFilter(null);
            }
        }
    }

}
