/*
 * Extends the platform Button so that any background, minimum size, gravity or padding the layout
 * leaves unset falls back to library resource defaults, then keeps a state-dependent fill color,
 * tint and corner radius on its background. The fill goes into the background only when it is a
 * GradientDrawable. The tint becomes a SRC_ATOP color filter on the background and also sets the
 * text alpha. Every path that changes the background, the text color or the drawable state calls
 * setColor and then setTintColor again, so the colors follow the current state.
 */
package fr.quavero.api.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

public class QuaveroButton extends Button {

    static {
        // Runs once when the class is first initialised, before any instance is constructed.
        QuaveroAPI.validate();
    }

    /**
     * Fill colors per state. They are kept even when the background is not a GradientDrawable and
     * the fill cannot be applied.
     */
    private ColorStateList mColor;
    /**
     * Tint per state. Only a stateful list filters the background and changes the text alpha.
     */
    private ColorStateList mTintColor;
    /**
     * Text color as last set through setTextColor, stored so setTintColor can rebuild the visible
     * text color from it.
     */
    private ColorStateList mTextColor;
    /**
     * Corner radius in pixels, as last passed to setCornerRadius.
     */
    private int mCornerRadius;


    public QuaveroButton(Context context) {
        this(context, null);
    }

    public QuaveroButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuaveroButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode (layout preview) none of the defaults or custom attributes are read, so the
        // preview shows a plain Button.
        if (!isInEditMode()) {

            // default values
            Drawable defaultBackground = getResources().getDrawable(R.drawable.button_default_background);
            int defaultMinWidth = getResources().getDimensionPixelSize(R.dimen.button_default_minWidth);
            int defaultMinHeight = getResources().getDimensionPixelSize(R.dimen.button_default_minHeight);
            int defaultGravity = getResources().getInteger(R.integer.button_default_gravity);
            int defaultPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.button_default_paddingHorizontal);
            int defaultPaddingVertical = getResources().getDimensionPixelSize(R.dimen.button_default_paddingVertical);
            ColorStateList defaultColor = getResources().getColorStateList(R.color.button_default_color);
            ColorStateList defaultTintColor = getResources().getColorStateList(R.color.button_default_tint_color);
            int defaultCornerRadius = getResources().getDimensionPixelSize(R.dimen.button_default_cornerRadius);

            // styleable values
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button, defStyle, 0);

            // Background drawable
            TypedArray buttonBackgroundTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background}, defStyle, 0);
            // getResourceId returns the -1 default only when android:background is not a resource
            // reference. In that case the default drawable is installed, mutated so later fill,
            // tint and radius changes do not reach other users of the same resource.
            if (buttonBackgroundTypedArray.getResourceId(0, -1) == -1) {
                // mColor and mTintColor are still null here, so the overridden setBackground
                // re-applies nothing; the fill, tint and radius reach this drawable further down.
                setBackground(defaultBackground.mutate());
            }
            buttonBackgroundTypedArray.recycle();
            // Min width and minHeight
            TypedArray buttonMinsTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.minWidth, android.R.attr.minHeight}, defStyle, 0);
            // A result of -1 means the attribute is absent, so the library default minimum
            // applies.
            if (buttonMinsTypedArray.getDimension(0, -1) == -1) {
                setMinWidth(defaultMinWidth);
            }
            if (buttonMinsTypedArray.getDimension(1, -1) == -1) {
                setMinHeight(defaultMinHeight);
            }
            buttonMinsTypedArray.recycle();
            // Gravity
            TypedArray buttonGravityTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.gravity}, defStyle, 0);
            // The same -1 marker is used for an absent gravity.
            if (buttonGravityTypedArray.getInt(0, -1) == -1) {
                setGravity(defaultGravity);
            }
            buttonGravityTypedArray.recycle();
            // Padding
            TypedArray buttonPaddingTypedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom}, defStyle, 0);
            // Horizontal padding resolves in order: the custom paddingHorizontal attribute, then
            // android:padding, then the library default. Vertical padding works the same way.
            int paddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.Button_paddingHorizontal, buttonPaddingTypedArray.getDimensionPixelSize(0, defaultPaddingHorizontal));
            int paddingVertical = typedArray.getDimensionPixelSize(R.styleable.Button_paddingVertical, buttonPaddingTypedArray.getDimensionPixelSize(0, defaultPaddingVertical));
            // Per-side paddings (indexes 1 to 4: left, top, right, bottom) override those values.
            // Example: padding 8px with paddingLeft 4px and no paddingHorizontal gives left 4, top
            // 8, right 8, bottom 8.
            setPadding(
                    buttonPaddingTypedArray.getDimensionPixelSize(1, paddingHorizontal),
                    buttonPaddingTypedArray.getDimensionPixelSize(2, paddingVertical),
                    buttonPaddingTypedArray.getDimensionPixelSize(3, paddingHorizontal),
                    buttonPaddingTypedArray.getDimensionPixelSize(4, paddingVertical)
            );
            buttonPaddingTypedArray.recycle();
            // Button color
            ColorStateList buttonColor = typedArray.getColorStateList(R.styleable.Button_buttonColor);
            if (buttonColor == null) {
                buttonColor = defaultColor;
            }
            // Applied after the background is settled, so the fill lands on the drawable that
            // stays.
            setColor(buttonColor);
            // Tint color
            ColorStateList tintColor = typedArray.getColorStateList(R.styleable.Button_tintColor);
            if (tintColor == null) {
                tintColor = defaultTintColor;
            }
            // This also rewrites the text color from mTextColor and the tint alpha.
            setTintColor(tintColor);
            // Corner radius
            setCornerRadius(typedArray.getDimensionPixelSize(R.styleable.Button_cornerRadius, defaultCornerRadius));
            typedArray.recycle();

        }

    }

    @Override
    protected void drawableStateChanged() {
        // The super call updates the drawable state first; the fill and tint are then resolved
        // again for that state, for example pressed.
        super.drawableStateChanged();
        setColor(mColor);
        setTintColor(mTintColor);
    }

    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        // A replaced background gets the stored fill and tint. The corner radius is not applied to
        // it here.
        super.setBackground(background);
        setColor(mColor);
        setTintColor(mTintColor);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The deprecated setter re-applies the fill and tint in the same way.
        super.setBackgroundDrawable(background);
        setColor(mColor);
        setTintColor(mTintColor);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // An int color is wrapped as a one-color list so setTintColor can read it per state. The
        // tint runs afterwards because it may replace the color just set.
        mTextColor = ColorStateList.valueOf(color);
        setColor(mColor);
        setTintColor(mTintColor);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        mTextColor = colors;
        setColor(mColor);
        setTintColor(mTintColor);
    }

    public ColorStateList getColor() {
        return mColor;
    }

    /**
     * Stores the list even when it cannot be applied. The fill is the list's color for the current
     * drawable state, or transparent when no state in the list matches.
     */
    public void setColor(ColorStateList color) {
        mColor = color;
        int[] drawableState = getDrawableState();
        if (color != null && drawableState != null && getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setColor(color.getColorForState(drawableState, Color.TRANSPARENT));
        }
    }

    public ColorStateList getTintColor() {
        return mTintColor;
    }

    /**
     * A null tint is stored but changes neither the background filter nor the text color left from
     * before.
     */
    public void setTintColor(ColorStateList tintColor) {
        mTintColor = tintColor;
        int[] drawableState = getDrawableState();
        if (tintColor != null) {
            int tintedDrawableColor;
            if (getBackground() != null) {
                if (tintColor.isStateful() && drawableState != null) {
                    // mutate keeps the filter off other drawables sharing this one's state. A
                    // state with no entry gives a transparent filter color.
                    getBackground().mutate().setColorFilter(tintColor.getColorForState(drawableState, Color.TRANSPARENT), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    // A tint that is not stateful clears any filter on the background.
                    getBackground().setColorFilter(null);
                }
            }
            // white (-1) means no state-dependent tint
            tintedDrawableColor = tintColor != null && tintColor.isStateful() && drawableState != null ? tintColor.getColorForState(drawableState, Color.TRANSPARENT) : Color.WHITE;
            // Example: a state color of 0x40000000 (alpha 64) with text 0xFF112233 gives text
            // 0xBF112233, since 255 - 64 = 191 = 0xBF. A tint resolving to fully transparent
            // leaves the text fully opaque.
            if (tintedDrawableColor != Color.WHITE) {
                // Without a stored text color the RGB comes from transparent, so the text is black
                // at the computed alpha.
                int color = mTextColor != null && drawableState != null ? mTextColor.getColorForState(drawableState, Color.TRANSPARENT) : Color.TRANSPARENT;
                int tintedTextColor = Color.argb(255 - Color.alpha(tintedDrawableColor), Color.red(color), Color.green(color), Color.blue(color));
                super.setTextColor(tintedTextColor);
            }
            else {
                // White or a non-stateful tint restores the stored text color unchanged.
                super.setTextColor(mTextColor);
            }
        }
    }

    public int getCornerRadius() {
        return mCornerRadius;
    }

    /**
     * The radius applies to all four corners of a GradientDrawable background; for other
     * backgrounds it is only stored.
     */
    public void setCornerRadius(int cornerRadiusPx) {
        mCornerRadius = cornerRadiusPx;
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable)getBackground()).setCornerRadius(cornerRadiusPx);
        }
    }


}
