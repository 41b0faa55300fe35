/*
 * Dialog-style activity with up to two buttons whose labels come from intent extras. A label extra
 * given as text wins over one given as a string resource, and a button with neither is hidden. A
 * click passes through a chain of three checks, any of which can veto closing. If all agree, the
 * activity finishes with RESULT_CANCELED or RESULT_OK and hands back the launching intent as
 * result data, so the caller gets its extras back.
 */
package fr.quavero.api.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_dialog")
public class QuaveroDialogActivity extends QuaveroAbstractFragmentActivity {

	public static final int REQUEST_CODE = 1005;

	@ViewById(resName = "negativeButton")
	protected Button negativeButton;
	@ViewById(resName = "positiveButton")
	protected Button positiveButton;

	@Extra("negativeButtonText")
	protected CharSequence negativeButtonText;
	/**
	 * -1 means no resource was passed; a text extra takes precedence over it.
	 */
	@Extra("negativeButtonRes")
	protected int negativeButtonRes = -1;

	@Extra("positiveButtonText")
	protected CharSequence positiveButtonText;
	@Extra("positiveButtonRes")
	protected int positiveButtonRes = -1;

	/**
	 * A null listener counts as approving the click; the afterViews setup assigns null here.
	 */
	public QuaveroDialogListener mNegativeButtonListener;
	public QuaveroDialogListener mPositiveButtonListener;

	@Override
	protected void afterViews() {
		super.afterViews();

		// The setters run with a null listener, so a listener must be set after afterViews to take
		// effect.
		if(negativeButtonText != null)
			setNegativeButton(negativeButtonText, null);
		else if(negativeButtonRes != -1)
			setNegativeButton(negativeButtonRes, null);
		else
			negativeButton.setVisibility(View.GONE);

		if(positiveButtonText != null)
			setPositiveButton(positiveButtonText, null);
		else if(positiveButtonRes != -1)
			setPositiveButton(positiveButtonRes, null);
		else
			positiveButton.setVisibility(View.GONE);

	}

	// ***********************************
	// Negative button
	// ***********************************

	public QuaveroDialogActivity setNegativeButton(CharSequence buttonText, QuaveroDialogListener listener) {
		// Needs the injected buttons, so it can be called only after views are bound.
		negativeButton.setText(buttonText);
		negativeButton.setVisibility(View.VISIBLE);
		mNegativeButtonListener = listener;
		return this;
	}

	public QuaveroDialogActivity setNegativeButton(int buttonText, QuaveroDialogListener listener) {
		return setNegativeButton(getString(buttonText), listener);
	}


	// ***********************************
	// Positive button
	// ***********************************

	public QuaveroDialogActivity setPositiveButton(CharSequence buttonText, QuaveroDialogListener listener) {
		positiveButton.setText(buttonText);
		positiveButton.setVisibility(View.VISIBLE);
		mPositiveButtonListener = listener;
		return this;
	}

	public QuaveroDialogActivity setPositiveButton(int buttonText, QuaveroDialogListener listener) {
		return setPositiveButton(getString(buttonText), listener);
	}


	@Click(resName = "negativeButton")
	public void negativeButton() {
		// Three checks run in order: the subclass hook, then the button listener, then the hosted
		// fragment if it implements QuaveroDialogListener. The first false keeps the dialog open and
		// skips the later checks.
		boolean onRemove = onNegativeButtonClick();
		if(onRemove) {
			// The hook returned true, so the listener is asked next; with no listener set, the
			// chain goes on.
			onRemove = mNegativeButtonListener == null || mNegativeButtonListener.onClick(Dialog.BUTTON_NEGATIVE);
			if(onRemove) {
				if(getFragment() instanceof QuaveroDialogListener)
					onRemove = ((QuaveroDialogListener) getFragment()).onClick(Dialog.BUTTON_NEGATIVE);

				if(onRemove) {
					setResult(Activity.RESULT_CANCELED, getIntent()); // set intent for extras !
					finish();
				}
			}
		}
	}
	protected boolean onNegativeButtonClick() {
		return true;
	}

	@Click(resName = "positiveButton")
	public void positiveButton() {
		// Same three-step chain as negativeButton, with BUTTON_POSITIVE and a RESULT_OK result.
		boolean onRemove = onPositiveButtonClick();
		if(onRemove) {
			onRemove = mPositiveButtonListener == null || mPositiveButtonListener.onClick(Dialog.BUTTON_POSITIVE);
			if(onRemove) {
				if(getFragment() instanceof QuaveroDialogListener)
					onRemove = ((QuaveroDialogListener) getFragment()).onClick(Dialog.BUTTON_POSITIVE);

				if(onRemove) {
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
			}
		}
	}
	/**
	 * Subclass hook; returning false keeps the dialog open and skips the listener and the
	 * fragment.
	 */
	protected boolean onPositiveButtonClick() {
		return true;
	}

	// ***********************************
	// Interfaces
	// ***********************************


	public interface QuaveroDialogListener {
		/** Called when button click
		 * @param which
		 * 		<ul>
		 * 		<li>{@link android.content.DialogInterface#BUTTON_POSITIVE}</li>
		 * 		<li>{@link android.content.DialogInterface#BUTTON_NEGATIVE}</li>
		 * 		</ul>
		 * @return
		 * 		If true, activity will automatically call {@link Activity#setResult(int, Intent)}
		 * 		and {@link Activity#finish()}
		 */
		boolean onClick(int which);
	}

}
