/*
 * Abstract list row with an optional image, a text and a subtext, so a subclass must fix the item
 * type. The generic onBind reads an ImageTextsItem and hands its fields to the five-argument
 * onBind. In both, -1 for imageRes or imageTint and an empty imageUrl mean absent.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.quavero.api.adapters.QuaveroListItemView;
import fr.quavero.api.utils.ViewUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "view_item_image_texts")
public abstract class ImageTextsItemView<T> extends FrameLayout implements QuaveroListItemView<T> {

    @ViewById(resName = "imageView")
    public QuaveroImageView imageView;

    @ViewById(resName = "textView")
    public TextView textView;

    @ViewById(resName = "subtextView")
    public TextView subtextView;

    public ImageTextsItemView(Context context) {
        super(context);
    }

    @Override
    public void onBind(T value) {
        // A value of another type is ignored, and the row keeps its previous content.
        if (value instanceof ImageTextsItem) {
            ImageTextsItem imageTextsItem = (ImageTextsItem) value;
            onBind(imageTextsItem.imageRes, imageTextsItem.imageUrl, imageTextsItem.imageTint, imageTextsItem.text, imageTextsItem.subtext);
        }
    }

    public void onBind(int imageRes, String imageUrl, int imageTint, String text, String subtext) {
        // Without a resource the default image is not reset, so a recycled view may keep an
        // earlier default.
        if (imageRes != -1) {
            imageView.setDefaultImageResource(imageRes);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageUrl(imageUrl);
        }
        // Shown when either source is present. For example, imageRes 5 with an empty URL stays
        // visible.
        imageView.setVisibility(imageRes == -1 && TextUtils.isEmpty(imageUrl) ? GONE : VISIBLE);
        // -1 is also opaque white as an int, so that colour removes the tint rather than applying
        // it.
        if (imageTint != -1) {
            imageView.setTint(ColorStateList.valueOf(imageTint));
        } else {
            imageView.setTint(null);
        }
        ViewUtils.setTextOrGone(textView, text);
        // The text and subtext views are handled independently, so a row may show only one of
        // them.
        ViewUtils.setTextOrGone(subtextView, subtext);
    }


    public static class ImageTextsItem {

        public String imageUrl = null;
        public int imageRes = -1;
        public int imageTint = -1;
        public String text;
        public String subtext;

        public ImageTextsItem setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ImageTextsItem setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public ImageTextsItem setImageTint(int imageTint) {
            this.imageTint = imageTint;
            return this;
        }

        public ImageTextsItem setText(String text) {
            this.text = text;
            return this;
        }

        public ImageTextsItem setSubtext(String subtext) {
            this.subtext = subtext;
            return this;
        }
    }
}
