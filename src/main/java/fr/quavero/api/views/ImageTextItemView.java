/*
 * List row that shows an optional image and a text, filled from an ImageTextItem through the
 * generic onBind. That method unpacks the item into the four-argument onBind, which callers may
 * also use directly. In both, -1 for imageRes or imageTint and an empty imageUrl mean absent.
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

@EViewGroup(resName = "view_item_image_text")
public class ImageTextItemView<T> extends FrameLayout implements QuaveroListItemView<T> {

    @ViewById(resName = "imageView")
    public QuaveroImageView imageView;

    @ViewById(resName = "textView")
    public TextView textView;

    public ImageTextItemView(Context context) {
        super(context);
    }

    @Override
    public void onBind(T value) {
        // Values of any other type are ignored, so a reused row keeps what it showed before.
        if (value instanceof ImageTextItem) {
            ImageTextItem item = (ImageTextItem) value;
            onBind(item.imageRes, item.imageUrl, item.imageTint, item.text);
        }
    }

    public void onBind(int imageRes, String imageUrl, int imageTint, String text) {
        // A -1 resource leaves any earlier default image in place on a reused view.
        if (imageRes != -1) {
            imageView.setDefaultImageResource(imageRes);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageUrl(imageUrl);
        }
        // Hidden only when neither source is given. For example, imageRes -1 with a URL stays
        // visible.
        imageView.setVisibility(imageRes == -1 && TextUtils.isEmpty(imageUrl) ? GONE : VISIBLE);
        // -1 is also the int of opaque white, so that colour clears the tint.
        if (imageTint != -1) {
            imageView.setTint(ColorStateList.valueOf(imageTint));
        } else {
            imageView.setTint(null);
        }
        ViewUtils.setTextOrGone(textView, text);
    }

    public static class ImageTextItem {

        public String imageUrl = null;
        public int imageRes = -1;
        public int imageTint = -1;
        public String text;

        public ImageTextItem setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ImageTextItem setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public ImageTextItem setImageTint(int imageTint) {
            this.imageTint = imageTint;
            return this;
        }

        public ImageTextItem setText(String text) {
            this.text = text;
            return this;
        }
    }
}
