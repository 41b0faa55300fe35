/*
 * Frame layout that inflates a binding with two number pickers for a duration in hours and
 * minutes, starting at 0 hours and 5 minutes. Hours run from 0 to 23 without wrapping, and minutes
 * from 0 to 59 with wrapping. Listeners on both pickers stop a user's scroll from leaving both at
 * zero by moving the other picker off zero. Getters and setters read and write the pickers
 * directly, and a minimum minute value only affects the correction made when the hours picker
 * reaches zero.
 */
package fr.quavero.trafficalert.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import fr.quavero.trafficalert.databinding.ViewCustomDurationDialogBinding;

public class CustomDurationDialogView extends FrameLayout {

  public CustomDurationDialogView(Context context) {
    this(context, null);
  }

  /**
   * Binding inflated in the three-argument constructor; every accessor reads its pickers.
   */
  ViewCustomDurationDialogBinding mBinding;

  public CustomDurationDialogView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomDurationDialogView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Inflated with attach set to true, so the pickers become children of this view.
    mBinding = ViewCustomDurationDialogBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true);

    mBinding.hours.setMinValue(0);
    mBinding.hours.setMaxValue(23);
    // No wrap, so scrolling past 23 stops instead of jumping back to 0.
    mBinding.hours.setWrapSelectorWheel(false);
    mBinding.hours.setValue(0);
    mBinding.hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // For example, hours scrolled to 0 while minutes show 0 sets minutes to
        // max(mMinMinutesValue, 1): 1 when the minimum is 0, 15 when it is 15.
        if (newVal == 0 && mBinding.minutes.getValue() == 0) {
          mBinding.minutes.setValue(Math.max(mMinMinutesValue, 1));
        }
      }
    });

    mBinding.minutes.setMinValue(0);
    mBinding.minutes.setMaxValue(59);
    // Wrapping lets 59 roll over to 0, which can trigger the listener below.
    mBinding.minutes.setWrapSelectorWheel(true);
    mBinding.minutes.setValue(5);
    mBinding.minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Minutes reaching 0 while hours are 0 sets hours to 1, so 0:00 is replaced by 1:00.
        if (newVal == 0 && mBinding.hours.getValue() == 0) {
          mBinding.hours.setValue(1);
        }
      }
    });
  }

  public void setHours(int value) {
    // NumberPicker.setValue does not notify the change listener, so values set here skip the zero
    // checks.
    mBinding.hours.setValue(value);
  }

  public int getHours() {
    return mBinding.hours.getValue();
  }

  /**
   * Read only by the hours listener; it does not narrow the minutes picker's range.
   */
  int mMinMinutesValue = 0;
  public int getMinutes() {
    return mBinding.minutes.getValue();
  }

  public void setMinutes(int value) {
    mBinding.minutes.setValue(value);
  }

  public void setMinMinutes(int value) {
    mMinMinutesValue = value;
  }
}
