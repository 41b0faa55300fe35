/*
 * Validates forms made of FormView widgets inside an Android view tree and gives feedback on
 * failures. validate asks each FormView to validate itself, while applyValidation only reads the
 * stored isValid state; both feed the same private step that scrolls to the topmost invalid field,
 * shakes every invalid field and vibrates once. The other helpers walk the tree, down to collect
 * FormViews or find a scroll container and up to find a focus holder or check visibility.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ScrollView;

import fr.quavero.api.R;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.views.FormView;

import java.util.ArrayList;
import java.util.List;

public class FormUtils {
	public static boolean validate(QuaveroFragment fragment) {
		fragment.hideKeyboard();
		return validate(fragment.getView());
	}

	public static boolean validate(View v) {
		return applyValidation(v, validateViews(v));
	}

	public static void setValid(QuaveroFragment fragment, View v, boolean valid) {
		setValid(fragment.getView(), v, valid);
	}

	/**
	 * Sets the flag on one field, then re-reads the stored state of the whole tree under root
	 * without re-running any field's checks.
	 */
	public static void setValid(View root, View v, boolean valid) {
		if (v instanceof FormView) {
			((FormView) v).setValid(valid);
		}
		applyValidation(root);
	}

	public static void applyValidation(QuaveroFragment fragment) {
		applyValidation(fragment.getView());
	}

	public static void applyValidation(View v) {
		applyValidation(v, getInvalidViews(v));
	}

	/**
	 * Returns true with no side effects when the list is empty. Otherwise it scrolls the first
	 * scroll container found to the smallest offset among invalid views, then shakes and vibrates
	 * even when no container exists.
	 */
	private static boolean applyValidation(View v, List<View> invalidViews) {
		if (invalidViews.size() == 0)
			return true;
		View scrollView = findScrollView(v);
		if (scrollView != null) {
			int top = Integer.MAX_VALUE;
			for (View invalidView : invalidViews) {
				top = Math.min(getTop(scrollView, invalidView), top);
			}
			if (scrollView instanceof ScrollView) {
				((ScrollView) scrollView).smoothScrollTo(0, top);
			} else if (scrollView instanceof NestedScrollView) {
				((NestedScrollView) scrollView).smoothScrollTo(0, top);
			}
		}
		shakeViews(v.getContext(), invalidViews);
		return false;
	}

	/**
	 * Sums each view's top offset up the parent chain until the parent is source; if source is not
	 * an ancestor, the sum runs to the root.
	 */
	public static int getTop(View source, View v) {
		int y = v.getTop();
		if (source != v.getParent() && (v.getParent() != null && v.getParent() instanceof View)) {
			y += getTop(source, (View) v.getParent());
		}
		return y;
	}

	public static List<View> validateViews(QuaveroFragment fragment) {
		return validateViews(fragment.getView());
	}

	public static List<View> validateViews(View v) {
		List<View> invalidViews = new ArrayList<View>();
		for (FormView formView : getFormViews(v)) {
			if (!formView.validate()) {
				invalidViews.add((View) formView);
			}
		}
		return invalidViews;
	}

	public static List<View> getInvalidViews(QuaveroFragment fragment) {
		return getInvalidViews(fragment.getView());
	}

	public static List<View> getInvalidViews(View v) {
		List<View> invalidViews = new ArrayList<View>();
		for (FormView formView : getFormViews(v)) {
			if (!formView.isValid()) {
				invalidViews.add((View) formView);
			}
		}
		return invalidViews;
	}

	public static List<FormView> getFormViews(View v) {
		List<FormView> formViews = new ArrayList<FormView>();
		// A FormView's own children are not searched, so FormViews nested inside it are not
		// collected separately.
		if (v instanceof FormView) {
			formViews.add((FormView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				formViews.addAll(getFormViews(((ViewGroup) v).getChildAt(i)));
			}
		}
		return formViews;
	}

	/**
	 * Depth-first, checking v itself first, and returns the first ScrollView or NestedScrollView
	 * found, or null.
	 */
	public static View findScrollView(View v) {
		if (v instanceof ScrollView || v instanceof NestedScrollView)
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View scrollView = findScrollView(((ViewGroup) v).getChildAt(i));
				if (scrollView != null)
					return scrollView;
			}
		}
		return null;
	}

	/**
	 * Moves focus to the dedicated focus holder when one is found, rather than leaving no view
	 * focused.
	 */
	public static void clearFocus(View v) {
		View inputFocuser = findInputViewFocuser(v);
		if (inputFocuser != null) {
			inputFocuser.requestFocus();
		} else {
			v.clearFocus();
		}
	}

	/**
	 * Checks only the direct children of v, then repeats from each ancestor in turn, so the
	 * nearest holder up the tree wins.
	 */
	public static View findInputViewFocuser(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				if (child.getId() == R.id.inputFocuser) {
					return child;
				}
			}
		}
		ViewParent parent = v.getParent();
		if (parent != null && parent instanceof View)
			return findInputViewFocuser((View) parent);
		else
			return null;
	}

	public static void shakeViews(Context context, List<View> views) {
		for (View v : views) {
			shakeView(context, v);
		}
		vibrate(context);
	}

	/**
	 * A view counts as visible only if it and every ancestor that is a View are VISIBLE.
	 */
	public static boolean isVisible(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		ViewParent parent = v.getParent();
		if (parent != null && parent instanceof View)
			return isVisible((View) parent);
		return true;
	}

	public static void shakeView(Context context, View v) {
		Animation shake = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.shake);
		v.startAnimation(shake);
	}

	/**
	 * Vibrates for 300 ms; shakeViews calls this once for the whole batch of shaken views.
	 */
	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}
}
