/*
 * A list fragment, shown as a dialog, from which the user picks one choice. A click on an item
 * with a non-empty getChilds list goes to the onChildsChoiceSelected hook; any other click ends
 * the fragment through finish with RESULT_OK. The result intent carries viewId and, when possible,
 * the chosen item. Results that come back under REQUEST_CODE with RESULT_OK or
 * RESULT_CANCELLED_ALL are passed up unchanged through finish, so each nested level forwards them
 * to its own caller.
 */
package fr.quavero.api.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.views.QuaveroImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;

@EFragment(resName = "fragment_recycler")
public abstract class QuaveroAbstractSingleChoiceDialogFragment<T> extends QuaveroSimpleRecyclerFragment<T> {

    public static final String ARG_VIEW_ID = "viewId";

    public static final String ARG_CHOICES = "choices";

    /**
     * The result intent echoes the viewId fragment argument under this key, which is the same
     * string as ARG_VIEW_ID.
     */
    public static final String EXTRA_VIEW_ID = "viewId";

    public static final String EXTRA_CHOICE = "choice";

    public static final int REQUEST_CODE = 1981;

    public static final int RESULT_CANCELLED_ALL = 101;

    @FragmentArg(ARG_VIEW_ID)
    protected int viewId;

    @Override
    protected void afterViews() {
        super.afterViews();
    }

    /**
     * Results other than RESULT_OK and RESULT_CANCELLED_ALL, such as a plain RESULT_CANCELLED, are
     * ignored here, and finish is not called.
     */
    @OnActivityResult(REQUEST_CODE)
    public void onSingleChoiceActivityResult(int resultCode, Intent data) {

        // Selected?
        // Cancelled all?
        if (resultCode == Activity.RESULT_OK ||
                resultCode == RESULT_CANCELLED_ALL) {

            // Finish with the result
            finish(resultCode, data);
        }
    }

    /**
     * A null item skips getChilds and counts as a leaf, so the result then carries only viewId.
     */
    @Override
    public void onItemClick(int viewType, int section, int position, long id, QuaveroRecyclerAdapter.ItemView itemView) {
        super.onItemClick(viewType, section, position, id, itemView);

        // Get the choice
        T choice = (T)itemView.getItem();

        // Has childs?
        if (choice != null &&
                getChilds(choice).size() > 0) {

            // Start the child choices
            onChildsChoiceSelected(choice);
        }

        // No childs
        else {

            // Select the current choice
            onChoiceSelected(choice);
        }
    }

    public void onChoiceSelected() {
        onChoiceSelected(null);
    }

    /**
     * Serializable is tested first, so an item that is both Serializable and Parcelable is stored
     * as Serializable. A null item, or one that is neither, yields an intent with viewId only.
     */
    public void onChoiceSelected(Object choice) {

        // Create intent
        Intent intent = new Intent().putExtra(EXTRA_VIEW_ID, viewId);

        // Serializeable?
        if (choice instanceof Serializable) {

            // Set extra
            intent.putExtra(EXTRA_CHOICE, (Serializable)choice);
        }

        // Parcelable?
        else if (choice instanceof Parcelable) {

            // Set extra
            intent.putExtra(EXTRA_CHOICE, (Parcelable)choice);
        }

        // Close the dialog with a OK result code
        finish(Activity.RESULT_OK, intent);
    }

    public void onChildsChoiceSelected(T choice) {
        // Nothing by default
    }

    /**
     * This default empty list makes every item a leaf, so a click selects it directly.
     */
    public ArrayList<T> getChilds(T parent) {
        return new ArrayList<>();
    }

    /**
     * Each getter looks up its child by a fixed id (imageView, textView, arrowView), so the item
     * layout must declare views with those ids and types for the casts to hold.
     */
    @EViewGroup
    public static abstract class AbstractSingleChoiceItemView<U> extends QuaveroRecyclerAdapter.ItemView<U> {

        public AbstractSingleChoiceItemView(Context context) {
            super(context);
        }

        public QuaveroImageView getImageView() {
            return (QuaveroImageView) findViewById(R.id.imageView);
        }

        public TextView getTextView() {
            return (TextView) findViewById(R.id.textView);
        }

        public ImageView getArrowView() {
            return (ImageView) findViewById(R.id.arrowView);
        }
    }
}
