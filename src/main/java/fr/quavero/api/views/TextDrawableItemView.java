/*
 * List row with one text and a compound drawable placed on a single side chosen by
 * TextDrawableItem.drawablePosition. onBind sets the text, then sets all four drawable slots in
 * one call, with only the chosen side non-null.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.quavero.api.adapters.QuaveroListItemView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "view_item_text_drawable")
public class TextDrawableItemView extends FrameLayout implements QuaveroListItemView<TextDrawableItemView.TextDrawableItem> {

    @ViewById(resName = "textView")
    public TextView textView;

    public TextDrawableItemView(Context context) {
        super(context);
    }

    @Override
    public void onBind(TextDrawableItem item) {
        textView.setText(item.text);
        // Each case sets all four sides, so a recycled row loses drawables left over from an
        // earlier item.
        switch (item.drawablePosition) {
            case TextDrawableItem.DRAWABLE_POSITION_LEFT:
                textView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
                break;
            case TextDrawableItem.DRAWABLE_POSITION_TOP:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, item.drawable, null, null);
                break;
            case TextDrawableItem.DRAWABLE_POSITION_RIGHT:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.drawable, null);
                break;
            case TextDrawableItem.DRAWABLE_POSITION_BOTTOM:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, item.drawable);
                break;
            // Any other position, for example 4 or -1, shows the text with no drawable.
            default:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public static class TextDrawableItem {

        /**
         * The values follow the argument order of setCompoundDrawablesWithIntrinsicBounds: left,
         * top, right, bottom.
         */
        public static final int DRAWABLE_POSITION_LEFT = 0;
        public static final int DRAWABLE_POSITION_TOP = 1;
        public static final int DRAWABLE_POSITION_RIGHT = 2;
        public static final int DRAWABLE_POSITION_BOTTOM = 3;

        public String text;
        public Drawable drawable;
        public int drawablePosition;

        /**
         * The two-argument form places the drawable on the left.
         */
        public TextDrawableItem(String text, Drawable drawable) {
            this(text, drawable, DRAWABLE_POSITION_LEFT);
        }

        public TextDrawableItem(String text, Drawable drawable, int drawablePosition) {
            this.text = text;
            this.drawable = drawable;
            this.drawablePosition = drawablePosition;
        }
    }

}
