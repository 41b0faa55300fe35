/*
 * All constructors reach the three-argument one, which sets ratio 1, so the inherited measure
 * makes the height equal the width: 320 wide gives 320 high.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layout as high as it is wide.
 */
public class QuaveroSquareLayout extends QuaveroAspectRatioLayout {

	public QuaveroSquareLayout(Context context) {
		this(context, null);
	}

	public QuaveroSquareLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuaveroSquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAspectRatio(1);
	}
}
