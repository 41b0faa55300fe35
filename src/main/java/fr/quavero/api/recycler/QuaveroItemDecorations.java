/*
 * Each divider reserves its gap in getItemOffsets and paints a rectangle of the same thickness
 * into that gap in onDraw. Both ask the shared hasDivider check, so reserved space and drawn lines
 * match. The nested Builders share DividerBuilder's chained setters and copy colour, size and
 * margin into a new divider on each build, so later setter calls do not change dividers already
 * built.
 */
package fr.quavero.api.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers between the items of a RecyclerView: {@link HorizontalDivider} draws a horizontal line
 * below each row, {@link VerticalDivider} a vertical line right of each column. The last item gets
 * none. The margin insets the line at both of its ends.
 */
public class QuaveroItemDecorations {

	private static abstract class Divider extends RecyclerView.ItemDecoration {
		final Paint mPaint = new Paint();
		final int mSize;
		final int mMargin;

		Divider(int color, int size, int margin) {
			mPaint.setColor(color);
			mSize = size;
			mMargin = margin;
		}

		/**
		 * False for a view with no adapter position (NO_POSITION) and for the last adapter item;
		 * with 5 items, positions 0 to 3 get a divider and position 4 none.
		 */
		boolean hasDivider(View view, RecyclerView parent) {
			int position = parent.getChildAdapterPosition(view);
			return position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - 1;
		}
	}

	public static class HorizontalDivider extends Divider {

		HorizontalDivider(int color, int size, int margin) {
			super(color, size, margin);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Only the bottom inset is set, by mSize, which pushes the next row down and leaves
			// the gap onDraw fills.
			outRect.set(0, 0, 0, hasDivider(view, parent) ? mSize : 0);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (hasDivider(child, parent)) {
					// The line starts below the child's bottom margin: a child spanning x 0 to 300
					// with bottom 200, bottomMargin 8, size 2 and margin 16 gets a rectangle from
					// x 16 to 284 and y 208 to 210.
					int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
					c.drawRect(child.getLeft() + mMargin, top, child.getRight() - mMargin, top + mSize, mPaint);
				}
			}
		}

		public static class Builder extends DividerBuilder<Builder> {
			public Builder(Context context) {
				super(context);
			}

			public HorizontalDivider build() {
				return new HorizontalDivider(mColor, mSize, mMargin);
			}
		}
	}

	public static class VerticalDivider extends Divider {

		VerticalDivider(int color, int size, int margin) {
			super(color, size, margin);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.set(0, 0, hasDivider(view, parent) ? mSize : 0, 0);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (hasDivider(child, parent)) {
					// Same as the horizontal case turned sideways: the right edge plus rightMargin
					// gives the line's left x, and mMargin insets its top and bottom.
					int left = child.getRight() + ((RecyclerView.LayoutParams) child.getLayoutParams()).rightMargin;
					c.drawRect(left, child.getTop() + mMargin, left + mSize, child.getBottom() - mMargin, mPaint);
				}
			}
		}

		public static class Builder extends DividerBuilder<Builder> {
			public Builder(Context context) {
				super(context);
			}

			public VerticalDivider build() {
				return new VerticalDivider(mColor, mSize, mMargin);
			}
		}
	}

	/**
	 * B is the concrete Builder, so the unchecked cast in each setter returns the subclass and
	 * build() stays reachable after chaining; values never set keep the defaults below.
	 */
	@SuppressWarnings("unchecked")
	static abstract class DividerBuilder<B extends DividerBuilder<B>> {
		int mColor = 0x1F000000;
		int mSize = 1;
		int mMargin = 0;

		DividerBuilder(Context context) {
		}

		public B color(int color) {
			mColor = color;
			return (B) this;
		}

		public B size(int size) {
			mSize = size;
			return (B) this;
		}

		public B margin(int margin) {
			mMargin = margin;
			return (B) this;
		}
	}
}
