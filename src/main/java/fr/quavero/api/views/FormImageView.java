/*
 * Makes an image-valued form field: a square layout that wraps a QuaveroImageView and holds a
 * string value, which getImagePath turns into the path the image view shows. A tap, or gaining
 * focus, runs onPerformClick. With no path it goes straight to the camera/library chooser;
 * otherwise it offers display, modify or delete in a dialog. The picker callbacks and the delete
 * action all come back through setValue. setValue stores the value, pushes the path to the image
 * view and reports the old and new values to the change callback. Validation checks the mandatory
 * rule and an optional validator, then shows the invalid message and shakes the view on failure.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroPhotoActivity_;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.photo.AbstractImagePicker;
import fr.quavero.api.photo.ImagePicker;
import fr.quavero.api.photo.ImagePicker_;
import fr.quavero.api.utils.FileUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.ThreadUtils;

public class FormImageView extends QuaveroSquareLayout implements FormView<String> {
    QuaveroImageView mImageView;
    String mValue;
    FormView.OnValueChangedCallback mOnValueChangedCallback;
    FormTextInputView.Validator mValidator;
    boolean mMandatory = false;
    boolean mValidateIfVisible = true;
    /**
     * Used as both thumbnail width and height when the picker is started, so picked images are
     * requested at up to 1280 by 1280 by default.
     */
    int mImageSize = 1280;
    String mInvalidMessage = null;
    /**
     * Optional; when null, the dialog actions run without notification.
     */
    ActionListener mActionListener;

    /**
     * Each method is called just before the matching action starts, so the listener sees the
     * action before the value or the file changes.
     */
    public interface ActionListener {
        void onDeleteImage();

        void onCaptureImage();

        void onPickImage();

        void onViewImage();
    }

    public FormImageView(Context context) {
        this(context, null);
    }

    public FormImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formImageViewStyle);
    }

    public FormImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            // Inflation must come first: the inflated QuaveroImageView is caught by addView and
            // stored as mImageView, and every setter below reaches through getImageView().
            View.inflate(context, R.layout.view_form_image, this);

            // scaleType is read as an int index into ImageView.ScaleType.values(); -1 marks the
            // attribute as absent and leaves the image view's own scale type alone.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.scaleType }, defStyle, 0);
            int scaleType = a.getInt(0, -1);
            if (scaleType != -1) {
                this.setScaleType(scaleType);
            }
            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.ImageView, defStyle, 0);
            // The custom defaultImage attribute takes priority; android:src is read only when
            // defaultImage is missing.
            int defaultImage = a.getResourceId(R.styleable.ImageView_defaultImage, -1);
            if (defaultImage == -1) {
                TypedArray a2 = context.obtainStyledAttributes(attrs, new int[]{
                        android.R.attr.src
                }, defStyle, 0);
                defaultImage = a2.getResourceId(0, -1);
                a2.recycle();
            }
            if (defaultImage != -1) {
                this.setDefaultImage(defaultImage);
            }
            // hasValue is checked so the image view keeps its own setting unless the attribute is
            // actually given.
            if (a.hasValue(R.styleable.ImageView_resetViewBeforeLoading)) {
                this.setResetViewBeforeLoading(a.getBoolean(R.styleable.ImageView_resetViewBeforeLoading, false));
            }
            String imagePath = a.getString(R.styleable.ImageView_imagePath);
            if (!TextUtils.isEmpty(imagePath)) {
                this.setImagePath(imagePath);
            }
            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.FormView, defStyle, 0);
            // setMandatory also calls updateMandatoryLabel, which does nothing in this class.
            this.setMandatory(a.getBoolean(R.styleable.FormView_mandatory, false));
            this.setValidateIfVisible(a.getBoolean(R.styleable.FormView_validateIfVisible, true));
            a.recycle();

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPerformClick();
                }
            };
            this.setOnClickListener(onClickListener);
            // Gaining focus acts as a click, so moving focus onto the field opens the same dialogs
            // as tapping it.
            this.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void onPerformClick() {
        // The current activity must be a QuaveroActivity; the cast fails for any other activity.
        QuaveroActivity activity = (QuaveroActivity) QuaveroApplication_.getInstance().getCurrentActivity();
        String value = getValue();

        if (TextUtils.isEmpty(this.getImagePath(value))) {
            // A null value is passed on as "" so the chooser's delete path gets a non-null
            // original value.
            if (value == null) {
                value = "";
            }
            startImageChooseSource(value);
        } else {
            final String[] items = new String[] {
                    activity.getString(R.string.Display),
                    activity.getString(R.string.Modify),
                    activity.getString(R.string.Delete)
            };

            // The value is captured when the dialog opens, so Display, Modify and Delete act on
            // that value even if the field changes before a choice is made.
            final String savedValue = value;
            new AlertDialog.Builder(activity).setTitle(R.string.ChooseImage).setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if (mActionListener != null) {
                                mActionListener.onViewImage();
                            }
                            QuaveroPhotoActivity_.intent(activity).photoUrl(getImagePath(savedValue)).start();
                            break;
                        case 1:
                            startImageChooseSource(savedValue);
                            break;
                        case 2:
                            if (mActionListener != null) {
                                mActionListener.onDeleteImage();
                            }
                            // The file at the raw value is deleted, not the getImagePath result.
                            // setValue(null) then clears the image and fires the change callback.
                            if (!TextUtils.isEmpty(savedValue)) {
                                FileUtils.deleteFile(savedValue);
                            }
                            setValue(null);
                            break;
                    }
                }
            }).show();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof QuaveroImageView) {
            // Any QuaveroImageView added replaces the stored one, so the last one added is the one
            // the setters drive.
            setImageView((QuaveroImageView) child);

            // The image view always sits below any other child
            super.addView(child, 0, params);
        } else {
            // Other children keep the index they asked for; only an image view is forced to index
            // 0.
            super.addView(child, index, params);
        }
    }

    @Override
    public String getValue() {
        return mValue;
    }
    @Override
    public void setValue(String value) {
        this.setValue(value, true);
    }

    /**
     * Does nothing when valueEquals reports no change, so setting the same value twice fires the
     * callback once. With applyChanged false, mValue and the callback are updated but the image
     * view keeps its old path.
     */
    public void setValue(final String value, boolean applyChanged) {
        if (!this.valueEquals(value, mValue)) {
            final String oldValue = mValue;
            mValue = value;
            if (applyChanged) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // getImagePath is applied to the new value here, so a subclass mapping
                        // decides what the image view loads.
                        getImageView().setImagePath(getImagePath(value));
                    }
                };
                // Outside edit mode, the image update goes through ThreadUtils.uiThread; in the
                // layout editor it runs inline.
                if (!this.isInEditMode()) {
                    ThreadUtils.uiThread(runnable);
                } else {
                    runnable.run();
                }
            }
            // The callback is called from this method, not from the runnable.
            if (this.mOnValueChangedCallback != null) {
                this.mOnValueChangedCallback.onValueChanged(this, oldValue, value);
            }
        }
    }

    /**
     * Null-safe string equality: null equals null, but null does not equal "".
     */
    protected boolean valueEquals(String value1, String value2) {
        return TextUtils.equals(value1, value2);
    }

    public void startImageChooseSource(String value) {
        final QuaveroApplication application = QuaveroApplication_.getInstance();
        final QuaveroActivity activity = (QuaveroActivity) application.getCurrentActivity();
        // The picker is configured here for this field on each call.
        final ImagePicker imagePicker = ImagePicker_.getInstance_(activity);

        final String[] items = new String[] {
                getContext().getString(R.string.Camera),
                getContext().getString(R.string.PhotoLibrary)
        };

        final String originalValue = value;
        // Thumbnails are requested square, using getImageSize for both sides.
        imagePicker.setThumbedResult(true).setThumbedSize(this.getImageSize(), this.getImageSize())
                .setOnImagePickListener(new AbstractImagePicker.OnImagePickListener() {
            @Override
            public void onImagePicked(String path) {
                setValue(path, true);
                // The listener detaches itself after a result, so a later pick does not reach this
                // field.
                imagePicker.setOnImagePickListener(null);
            }

            @Override
            public void onDeleteImage() {
                // The chooser's delete removes the file of the value the chooser was opened with,
                // then clears the field.
                if (!TextUtils.isEmpty(originalValue)) {
                    FileUtils.deleteFile(originalValue);
                }
                setValue(null, true);
                imagePicker.setOnImagePickListener(null);
            }
        });
        QuaveroApplication_.getInstance().showAlertDialog(new AlertDialog.Builder(activity)
            .setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the camera and index 1 the photo library, matching the order of
                    // items.
                    switch (which) {
                        case 0:
                            if (mActionListener != null) {
                                mActionListener.onCaptureImage();
                            }
                            imagePicker.startImageCapture(application, activity);
                            break;
                        case 1:
                            if (mActionListener != null) {
                                mActionListener.onPickImage();
                            }
                            imagePicker.startImagePick(application, activity);
                            break;
                    }
                }
            }).create());
    }

    public QuaveroImageView getImageView() {
        return mImageView;
    }

    public void setImageView(QuaveroImageView imageView) {
        this.mImageView = imageView;
    }

    public int getImageSize() {
        return mImageSize;
    }

    public void setImageSize(int imageSize) {
        this.mImageSize = imageSize;
    }

    public String getInvalidMessage() {
        return mInvalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.mInvalidMessage = invalidMessage;
    }

    protected String getImagePath() {
        return this.getImagePath(mValue);
    }
    /**
     * Stores the path as the value with change notification, so the XML imagePath attribute fires
     * the callback like any other set.
     */
    protected void setImagePath(String value) {
        this.setValue(value);
    }

    /**
     * Identity mapping from value to path. Subclasses can override it to derive the displayed path
     * from a different value form; every emptiness check goes through it.
     */
    protected String getImagePath(String value) {
        return value;
    }

    public void setOnValueChanged(FormView.OnValueChangedCallback onValueChangedCallback) {
        this.mOnValueChangedCallback = onValueChangedCallback;
    }

    /**
     * The int is an ordinal of ImageView.ScaleType.values(); an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setScaleType(int scaleType) {
        this.setScaleType(ImageView.ScaleType.values()[scaleType]);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Needs the inflated image view; before inflation getImageView returns null.
        this.getImageView().setScaleType(scaleType);
    }

    public void setResetViewBeforeLoading(boolean resetViewBeforeLoading) {
        this.getImageView().setResetViewBeforeLoading(resetViewBeforeLoading);
    }

    public void setDefaultImage(Drawable defaultImage) {
        this.getImageView().setDefaultImageDrawable(defaultImage);
    }

    public void setDefaultImage(int defaultImageRes) {
        this.getImageView().setDefaultImageResource(defaultImageRes);
    }

    public FormTextInputView.Validator getValidator() {
        return mValidator;
    }

    public void setValidator(FormTextInputView.Validator validator) {
        this.mValidator = validator;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mMandatory = mandatory;
        this.updateMandatoryLabel();
    }

    public boolean isValidateIfVisible() {
        return mValidateIfVisible;
    }

    public void setValidateIfVisible(boolean validateIfVisible) {
        this.mValidateIfVisible = validateIfVisible;
    }

    public void updateMandatoryLabel() {
    }

    @Override
    public boolean validate() {
        boolean isValid = this.isValid();
        this.setValid(isValid);
        return isValid;
    }

    @Override
    public boolean isValid() {
        // A field hidden per FormUtils.isVisible passes when validateIfVisible is true; with it
        // false, hidden fields are checked too.
        boolean isValid = true;
        if (!this.isValidateIfVisible() || FormUtils.isVisible(this)) {
            if (this.isMandatory()) {
                // Mandatory fails when the mapped path is null or empty.
                isValid = !TextUtils.isEmpty(this.getImagePath(this.getValue()));
            }
            // The validator is consulted only if the mandatory check passed, so it never sees an
            // empty mandatory field.
            if (isValid && this.getValidator() != null) {
                isValid = this.getValidator().isValid(this);
            }
        }
        return isValid;
    }

    @Override
    public void setValid(boolean isValid) {
        // A valid result changes nothing; an invalid one always shakes the view and shows a
        // snackbar only when a message is set.
        if (!isValid) {
            if (!TextUtils.isEmpty(this.getInvalidMessage())) {
                QuaveroApplication_.getInstance().showSnackbar(this.getInvalidMessage());
            }
            FormUtils.shakeView(this.getContext(), this);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }
}
