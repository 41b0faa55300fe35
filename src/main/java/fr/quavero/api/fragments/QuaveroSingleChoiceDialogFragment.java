/*
 * Shows a list of choices in a dialog screen where each row has HTML text, an optional image and
 * an arrow when the choice has children. The choices arrive in the "choices" fragment argument and
 * are passed to setItems once the views exist. One SingleChoiceItemView is built per row, and it
 * lets the item decorate it through SingleChoice.onBind. When a choice with children is picked,
 * onChildsChoiceSelected starts a new single-choice activity with those children, using request
 * code 1981.
 */
package fr.quavero.api.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.activities.QuaveroSingleChoiceDialogActivity_;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FragmentArg;

@EFragment(resName = "fragment_recycler")
public class QuaveroSingleChoiceDialogFragment extends QuaveroAbstractSingleChoiceDialogFragment<QuaveroSingleChoiceDialogFragment.SingleChoice> {

	/**
	 * Contract for one row. toString gives the row text, which is rendered as HTML. getChilds
	 * gives the nested choices, and onBind lets the item set up the row's image.
	 */
	public interface SingleChoice {

		ArrayList<SingleChoice> getChilds();

		void onBind(QuaveroAbstractSingleChoiceDialogFragment.AbstractSingleChoiceItemView itemView);

		@Override
		public String toString();
	}

	/**
	 * Serializable so that a list of these can travel in the "choices" argument Bundle; T is
	 * bounded to Serializable for the same reason.
	 */
	public static class SimpleSingleChoice<T extends Serializable> implements SingleChoice, Serializable {
		public T value;
		public String displayText;
		public ArrayList<SingleChoice> childs = new ArrayList<>();
		public String imageUrl;
		/**
		 * -1 means no drawable. The two image setters exclude each other: each clears the other
		 * source, so at most one is active.
		 */
		public int imageResource = -1;

		public SimpleSingleChoice(T value, String displayText) {
			this.value = value;
			this.displayText = displayText;
		}

		public SimpleSingleChoice setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			imageResource = -1;
			return this;
		}

		public SimpleSingleChoice setImageResource(int imageResource) {
			imageUrl = null;
			this.imageResource = imageResource;
			return this;
		}

		public SimpleSingleChoice setChilds(ArrayList<SingleChoice> childs) {
			this.childs = childs;
			return this;
		}

		@Override
		public String toString() {
			return displayText;
		}

		@Override
		public void onBind(QuaveroAbstractSingleChoiceDialogFragment.AbstractSingleChoiceItemView itemView) {
			// A non-empty URL wins over a resource. With neither set, the image view is hidden so
			// an image from an earlier bind is not left showing.
			if (!TextUtils.isEmpty(imageUrl)) {
				itemView.getImageView().setImageUrl(imageUrl);
				itemView.getImageView().setVisibility(View.VISIBLE);
			} else if (imageResource != -1) {
				itemView.getImageView().setImageResource(imageResource);
				itemView.getImageView().setVisibility(View.VISIBLE);
			} else {
				itemView.getImageView().setVisibility(View.GONE);
			}
		}

		@Override
		public ArrayList<SingleChoice> getChilds() {
			return childs;
		}
	}

	@EViewGroup(resName = "view_item_single_choice")
	public static class SingleChoiceItemView extends QuaveroAbstractSingleChoiceDialogFragment.AbstractSingleChoiceItemView<SingleChoice> {

		public SingleChoiceItemView(Context context) {
			super(context);
		}

		@Override
		public void onBind(SingleChoice item) {
			super.onBind(item);
			if (item != null) {
				// A null toString becomes "" so Html.fromHtml always gets a non-null string.
				getTextView().setText(Html.fromHtml(item.toString() != null ? item.toString() : ""));
				item.onBind(this);
			}
			// The arrow shows only when the item has at least one child, for example 2 children
			// means VISIBLE and 0 means GONE. getChilds must not return null here.
			getArrowView().setVisibility(item != null && item.getChilds().size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@FragmentArg("choices")
	protected ArrayList<SingleChoice> choices;

	@Override
	protected void afterViews() {
		super.afterViews();

		// Without a "choices" argument, no items are set and the list keeps whatever the
		// superclass shows.
		if (choices != null) {
			setItems(choices);
		}
	}

	@Override
	public QuaveroRecyclerAdapter.ItemView onCreateItemView(ViewGroup parent, int viewType) {
		return QuaveroSingleChoiceDialogFragment_.SingleChoiceItemView_.build(getActivity());
	}

	@Override
	public ArrayList<SingleChoice> getChilds(SingleChoice parentItem) {
		return parentItem.getChilds();
	}

	@Override
	public void onChildsChoiceSelected(SingleChoice item) {
		// The host activity's extras are copied so the child dialog receives the same extras plus
		// the children. 1981 matches the case in onActivityResult that routes to
		// onSingleChoiceActivityResult.
		QuaveroSingleChoiceDialogActivity_.intent(this).extras(getActivity().getIntent()).choices(item.getChilds()).startForResult(1981);
	}
}
