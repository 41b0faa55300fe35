/*
 * Helpers for view animations. setLayoutAnimation loads the slide-in-from-bottom resource and
 * applies it to a ViewGroup's children with a decelerating curve. alphaVisibility fades a view in
 * or out and then sets its final visibility; alphaSwitchVisibility uses it to cross-fade two
 * views.
 */
package fr.quavero.api.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

@SuppressWarnings("javadoc")
public class AnimationUtils {
	static {
		QuaveroAPI.validate();
	}
	
	public static enum LayoutAnimation {
		SLIDE_IN_FROM_BOTTOM,
	}
	
	public enum Direction {
		IN,
		OUT
	}
	
	@SuppressLint("NewApi")
	public static void setLayoutAnimation(Context context, 
		ViewGroup layout, LayoutAnimation animation) {
		
		switch (animation) {
			case SLIDE_IN_FROM_BOTTOM: {
				Animation anim = android.view.animation.AnimationUtils.loadAnimation(context,
					R.anim.slide_in_from_bottom);
				LayoutAnimationController control =
					new android.view.animation.LayoutAnimationController(anim);
				control.setInterpolator(new DecelerateInterpolator());
				// Each child starts 0.1 of the animation's duration after the previous one.
				control.setDelay(0.1f);
				layout.setLayoutAnimation(control);
			}
			
			default:
				break;
		}
	}
	
	public static void alphaSwitchVisibility(View gone, View visible, int duration) {
		alphaVisibility(gone, View.GONE, duration);
		alphaVisibility(visible, View.VISIBLE, duration);
	}
	
	@SuppressLint("NewApi")
	public static void alphaVisibility(final View view, final int visibility, int duration) {
		// The view is made visible first so that a fade-out can be seen; any target other than
		// VISIBLE fades to alpha 0.
		view.setVisibility(View.VISIBLE);
		view.animate().setDuration(duration).alpha(visibility == View.VISIBLE ? 1.0f : 0.0f) 
		.setListener(new AnimatorListenerAdapter() {
			@Override 
			public void onAnimationEnd(Animator animation) {
				// Applied only when the fade ends, so GONE or INVISIBLE takes effect once the view
				// is already transparent.
				view.setVisibility(visibility);
			}
		});
	}
}
