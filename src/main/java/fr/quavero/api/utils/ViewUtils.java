package fr.quavero.api.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Set text value to view and display the view if the text is not empty,
     * otherwise set the view to GONE.
     *
     * @param textView the textview to set
     * @param text the text to set
     */
    public static void setTextOrGone(TextView textView, CharSequence text) {
        // Null or "" hides the view without clearing it, so the previous text stays set while
        // hidden.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
    
}
