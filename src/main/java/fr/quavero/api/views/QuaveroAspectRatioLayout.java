package fr.quavero.api.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width: height = width / aspect ratio (width / height).
 * A ratio of 0 or less leaves the measure to FrameLayout.
 */
public class QuaveroAspectRatioLayout extends FrameLayout {

	private float mAspectRatio = 0;

	public QuaveroAspectRatioLayout(Context context) {
		super(context);
	}

	public QuaveroAspectRatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuaveroAspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(float aspectRatio) {
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAspectRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / mAspectRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
