/*
 * Recycler adapter row that shows a section title and cannot be clicked.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.widget.TextView;

import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.ViewUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header row for QuaveroRecyclerAdapter. It uses the same layout as SeparatorTextItemView.
 */
@EViewGroup(resName = "view_item_separator_text")
public class SectionHeaderView extends QuaveroRecyclerAdapter.ItemView<String> {

    @ViewById(resName = "textView")
    public TextView textView;

    public SectionHeaderView(Context context) {
        super(context);
    }

    @Override
    public void onBind(String value) {
        super.onBind(value);
        ViewUtils.setTextOrGone(textView, value);
    }

    /**
     * Always false, whatever clickable flag is set on the view.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

}
