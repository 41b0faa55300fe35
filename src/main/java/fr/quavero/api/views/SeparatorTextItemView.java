/*
 * List row that shows only a separator label bound from a String.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.quavero.api.adapters.QuaveroListItemView;
import fr.quavero.api.utils.ViewUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Separator row for QuaveroListItemView adapters. It shares its layout with SectionHeaderView.
 */
@EViewGroup(resName = "view_item_separator_text")
public class SeparatorTextItemView extends FrameLayout implements QuaveroListItemView<String> {

    @ViewById(resName = "textView")
    public TextView textView;

    public SeparatorTextItemView(Context context) {
        super(context);
    }

    @Override
    public void onBind(String value) {
        // No superclass onBind runs here, unlike SectionHeaderView, because the base class is a
        // plain FrameLayout.
        ViewUtils.setTextOrGone(textView, value);
    }
}
