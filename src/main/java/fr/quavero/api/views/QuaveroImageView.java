/*
 * Extends AppCompatImageView to load images from a path or URL through Universal Image Loader,
 * with placeholder images, an optional mask, a fade-in and a height derived from the image's
 * aspect ratio. The constructor reads layout attributes into fields. getDefaultDisplayImageOptions
 * reads those fields each time setImagePath starts a load, so a setting changed after a load has
 * started only affects later loads. setImagePath records the start time. When the loader hands the
 * decoded bitmap to setImageBitmap, the mask is applied, the elapsed time decides whether to
 * cross-fade, and both listener sets are notified; the other setImage* overrides only notify the
 * image listeners.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fr.quavero.api.R;
import fr.quavero.api.utils.BitmapUtils;

import java.util.HashSet;

/**
 * Classe représentant un image
 */
public class QuaveroImageView extends AppCompatImageView {

	// TYPES
	//....................................................................................................................

    public static final int FADE_IN_TYPE_NONE = 0;
    /**
     * Cross-fade only when at least mFadeInIfSlowLoadDelay ms have passed between setImagePath and
     * the bitmap arriving, so images that arrive quickly appear without animation.
     */
    public static final int FADE_IN_TYPE_IF_SLOW_LOAD = 1;
    public static final int FADE_IN_TYPE_ALWAYS = 2;
    /**
     * Default threshold in milliseconds for FADE_IN_TYPE_IF_SLOW_LOAD: because the check is >=, a
     * load taking 100 ms fades and one taking 99 ms does not.
     */
    public static final long DEFAULT_FADE_IN_IF_SLOW_LOAD_DELAY = 100;

    // FIELDS
    //....................................................................................................................

    private String mPath;
    /**
     * Uptime in ms when the last load started. It stays 0 until setImagePath runs, so a bitmap set
     * directly before any load counts as slow and fades under FADE_IN_TYPE_IF_SLOW_LOAD.
     */
    private long mLoadStartTime = 0;

    private boolean mKeepAspectRatio;
    private boolean mMaskKeepAspectRatio;
    private boolean mResetViewBeforeLoading;
    /**
     * Mask settings only take effect in setImageBitmap, on each non-null bitmap received
     * afterwards; a null mask bitmap disables masking.
     */
    private Bitmap mMaskBitmap;
    private Bitmap mMaskBackgroundBitmap;
    private int mFadeInType;
    private long mFadeInIfSlowLoadDelay = DEFAULT_FADE_IN_IF_SLOW_LOAD_DELAY;
    /**
     * Cross-fade length in ms, passed to TransitionDrawable.startTransition.
     */
    private int mFadeDuration;

    /**
     * The default image is held either as a resource id or as a drawable, never both, because each
     * setter clears the other. -1 means no resource.
     */
    private int mDefaultImageResource = -1;
    private Drawable mDefaultImageDrawable = null;
    /**
     * -1 means no loading image; when set, it takes precedence over the default image as the
     * loading placeholder.
     */
    private int mLoadingImageResource = -1;

    private ColorStateList mTint;

    /**
     * Hash sets, so adding the same listener twice registers it once. Image listeners hear every
     * setImage* override; bitmap listeners hear only setImageBitmap.
     */
    private HashSet<OnImageSettedListener> mOnImageSettedListeners = new HashSet<OnImageSettedListener>();
    private HashSet<OnBitmapSettedListener> mOnBitmapSettedListeners = new HashSet<OnBitmapSettedListener>();


	// INTERFACES
	//....................................................................................................................

    public interface OnImageSettedListener {
        void onImageSetted(QuaveroImageView imageView, boolean isSet);
    }

    public interface OnBitmapSettedListener {
        void onBitmapSetted(QuaveroImageView imageView, Bitmap bitmap);
    }

    // CONSTRUCTEUR
	//....................................................................................................................

    public QuaveroImageView(Context context) {
        this(context, null);
    }

    public QuaveroImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuaveroImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor, resources, attributes and the image loader are all skipped,
        // leaving a plain AppCompatImageView.
        if (!isInEditMode()) {
            boolean defaultResetViewBeforeLoading = getResources().getBoolean(R.bool.imageview_default_resetViewBeforeLoading);
            boolean defaultKeepAspectRatio = getResources().getBoolean(R.bool.imageview_default_keepAspectRatio);
            int defaultFadeInType = getResources().getInteger(R.integer.imageview_default_fadeInType);
            int defaultFadeDuration = getResources().getInteger(R.integer.imageview_default_fadeDuration);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageView, defStyleAttr, 0);

            int defaultImage = a.getResourceId(R.styleable.ImageView_defaultImage, -1);
            // With no custom defaultImage attribute, android:src is reused as the default image,
            // so it also becomes the fail and empty-URI placeholder.
            if (defaultImage == -1) {
                TypedArray srcAttribute = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
                defaultImage = srcAttribute.getResourceId(0, -1);
                srcAttribute.recycle();
            }
            // Setting the default image also displays it immediately and notifies image listeners.
            if (defaultImage != -1) {
                setDefaultImageResource(defaultImage);
            }

            int loadingImage = a.getResourceId(R.styleable.ImageView_loadingImage, -1);
            if (loadingImage != -1) {
                setLoadingImageResource(loadingImage);
            }

            // These options are stored before imagePath is read below, because setImagePath builds
            // its display options from the current field values.
            setResetViewBeforeLoading(a.getBoolean(R.styleable.ImageView_resetViewBeforeLoading, defaultResetViewBeforeLoading));
            setKeepAspectRatio(a.getBoolean(R.styleable.ImageView_keepAspectRatio, defaultKeepAspectRatio));
            setFadeInType(a.getInt(R.styleable.ImageView_fadeInType, defaultFadeInType));
            setFadeDuration(a.getInt(R.styleable.ImageView_fadeDuration, defaultFadeDuration));

            ColorStateList tints = a.getColorStateList(R.styleable.ImageView_tintColor);
            if (tints != null) {
                setTint(tints);
            }

            // A non-empty imagePath attribute starts a load at inflation time.
            String imagePath = a.getString(R.styleable.ImageView_imagePath);
            if (!TextUtils.isEmpty(imagePath)) {
                setImagePath(imagePath);
            }

            a.recycle();
        }
    }

    // OVERRIDING
	//....................................................................................................................

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the drawable's proportions at the offered width, ignoring the height
        // spec: width 300 with a 200x100 drawable measures 300x150. Without a drawable, or with a
        // non-positive intrinsic width such as a ColorDrawable's -1, normal measuring applies.
        if (isKeepAspectRatio()) {
            final Drawable d = getDrawable();
            if (d != null) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int dIntrinsicWidth = d.getIntrinsicWidth();
                if (dIntrinsicWidth > 0) {
                    int height = (int) ((float) width * (float) d.getIntrinsicHeight() / (float) dIntrinsicWidth);
                    setMeasuredDimension(width, height);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // From API 21, setImageTintList follows state changes. Older versions re-resolve the tint
        // for the new drawable state here and apply it as a color filter, falling back to 0 when
        // no state matches.
        if (Build.VERSION.SDK_INT < 21) {
            if (mTint != null && mTint.isStateful()) {
                int color = mTint.getColorForState(getDrawableState(), 0);
                setColorFilter(color);
            }
        }
    }

    // ACCESSORS
	//....................................................................................................................

    public boolean isResetViewBeforeLoading() {
        return mResetViewBeforeLoading;
    }

    public void setResetViewBeforeLoading(boolean resetViewBeforeLoading) {
        mResetViewBeforeLoading = resetViewBeforeLoading;
    }

    public boolean isKeepAspectRatio() {
        return mKeepAspectRatio;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.mKeepAspectRatio = keepAspectRatio;
    }

    public void setDefaultImageResource(int defaultImageResource) {
        mDefaultImageResource = defaultImageResource;
        // Clearing the drawable makes getDefaultDisplayImageOptions use this resource for
        // placeholders.
        mDefaultImageDrawable = null;
        setImageResource(defaultImageResource);
    }

    public void setDefaultImageDrawable(Drawable defaultImageDrawable) {
        mDefaultImageDrawable = defaultImageDrawable;
        // -1 routes getDefaultDisplayImageOptions to the drawable branch for placeholders.
        mDefaultImageResource = -1;
        setImageDrawable(defaultImageDrawable);
    }

    public void setLoadingImageResource(int loadingImageResource) {
        mLoadingImageResource = loadingImageResource;
    }

    public void setFadeInType(int fadeInType) {
        mFadeInType = fadeInType;
    }

    public void setFadeInIfSlowLoadDelay(long fadeInIfLoadIsSlowDelay) {
        mFadeInIfSlowLoadDelay = fadeInIfLoadIsSlowDelay;
    }

    public void setFadeDuration(int fadeInDuration) {
        mFadeDuration = fadeInDuration;
    }

    public void setTint(ColorStateList tint) {
        mTint = tint;
        // Below API 21 the tint is emulated with a color filter resolved for the current state; a
        // null tint or null state clears the filter.
        if (Build.VERSION.SDK_INT < 21) {
            int[] states = getDrawableState();
            if (tint != null && states != null) {
                int color = tint.getColorForState(states, 0);
                super.setColorFilter(color);
            } else {
                super.setColorFilter(null);
            }
        } else {
            setImageTintList(tint);
        }
    }

    /**
     * Only stores the mask; the bitmap already shown is unchanged until the next one reaches
     * setImageBitmap.
     */
    public void setImageMask(Bitmap maskBitmap, Bitmap maskBackGroundBitmap, boolean maskKeepAspectRatio) {
        mMaskBitmap = maskBitmap;
        mMaskBackgroundBitmap = maskBackGroundBitmap;
        mMaskKeepAspectRatio = maskKeepAspectRatio;
    }

    public String getImagePath() {
        return mPath;
    }

    public String getImageUrl() {
        return getImagePath();
    }

    public void setImagePath(String path) {
        setImagePath(path, null);
    }

    public void setImagePath(String path, ImageLoadingListener imageLoadingListener) {

        // Path and start time are recorded before displayImage, so a bitmap delivered during that
        // call, for example from the memory cache, already sees the new start time.
        mPath = verifiyPath(path);
        mLoadStartTime = SystemClock.uptimeMillis();

        // An empty path is passed as null so the loader shows the empty-URI image chosen in
        // getDefaultDisplayImageOptions.
        ImageLoader.getInstance().displayImage(
                !TextUtils.isEmpty(mPath)
                        ? mPath
                        : null,
                this,
                getDefaultDisplayImageOptions(),
                imageLoadingListener);
    }

    public static String verifiyPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            String uriScheme = uri.getScheme();
            if (TextUtils.isEmpty(uriScheme)) {
                path = "file:///" + path;
            }
        }
        return path;
    }

    public void setImageUrl(String url) {
        setImagePath(url);
    }

    /**
     * Rebuilt for every load. The loading placeholder is the loading resource if set; otherwise,
     * only when the view is reset before loading, it is the default image. Fail and empty-URI
     * placeholders use the default resource, or else the default drawable.
     */
    protected DisplayImageOptions getDefaultDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(mResetViewBeforeLoading);

        if (mLoadingImageResource != -1) {
            builder.showImageOnLoading(mLoadingImageResource);
        }

        if (mDefaultImageResource != -1) {
            if (mResetViewBeforeLoading && mLoadingImageResource == -1) {
                builder.showImageOnLoading(mDefaultImageResource);
            }
            builder.showImageOnFail(mDefaultImageResource)
                    .showImageForEmptyUri(mDefaultImageResource);
        }
        else {
            // The default drawable here may be one set through setDefaultImageDrawable, or null
            // when no default exists at all.
            if (mResetViewBeforeLoading && mLoadingImageResource == -1) {
                builder.showImageOnLoading(mDefaultImageDrawable);
            }
            builder.showImageOnFail(mDefaultImageDrawable)
                    .showImageForEmptyUri(mDefaultImageDrawable);
        }

        return builder.build();
    }

    // INSTANCE METHODS
	//....................................................................................................................

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only bundles written by onSaveInstanceState are unwrapped. The stored path is loaded
        // again, and the nested parent state is passed on so the superclass receives the state it
        // produced.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            setImagePath(b.getString("mPath"));
            state = b.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state together with the current path under the keys
        // onRestoreInstanceState reads back.
        Bundle state = new Bundle();
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putString("mPath", mPath);
        return state;
    }

    @Override
    public void setImageBitmap(Bitmap b) {
        if (b != null) {

            // Masking happens before the fade decision, so the masked bitmap is what gets drawn
            // and what bitmap listeners receive.
            if (mMaskBitmap != null) {
                b = BitmapUtils.getMaskedBitmap(getContext(), b, mMaskBitmap, mMaskBackgroundBitmap, mMaskKeepAspectRatio);
            }

            // With the 100 ms default, a load started at uptime 5000 that arrives at 5150 has 150
            // >= 100 ms elapsed and fades, while one arriving at 5030 is set directly.
            if (mFadeInType == FADE_IN_TYPE_ALWAYS
                    || (mFadeInType == FADE_IN_TYPE_IF_SLOW_LOAD
                        && SystemClock.uptimeMillis() - mLoadStartTime >= mFadeInIfSlowLoadDelay)) {

                // The first layer is whatever is visible now (the image, else the background, else
                // transparent), so the new bitmap cross-fades over it.
                Drawable firstLayer = getDrawable();
                if (firstLayer == null) {
                    firstLayer = getBackground();
                }
                if (firstLayer == null) {
                    firstLayer = new ColorDrawable(Color.TRANSPARENT);
                }
                Drawable secondLayer = new BitmapDrawable(getContext().getResources(), b);
                TransitionDrawable fadeInImageView = new TransitionDrawable(new Drawable[]{firstLayer, secondLayer});
                fadeInImageView.setCrossFadeEnabled(true);

                // Calling super skips this class's setImageDrawable override, so image listeners
                // are notified only once, below.
                super.setImageDrawable(fadeInImageView);

                fadeInImageView.startTransition(mFadeDuration);
            } else {
                super.setImageBitmap(b);
            }
        } else {
            super.setImageBitmap(b);
        }

        // Image listeners get isSet false for a null bitmap; bitmap listeners receive the final,
        // possibly masked bitmap.
        if (mOnImageSettedListeners != null) {
            for (OnImageSettedListener listener : mOnImageSettedListeners) {
                if (listener != null) {
                    listener.onImageSetted(this, b != null);
                }
            }
        }
        if (mOnBitmapSettedListeners != null) {
            for (OnBitmapSettedListener listener : mOnBitmapSettedListeners) {
                if (listener != null) {
                    listener.onBitmapSetted(this, b);
                }
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if (mOnImageSettedListeners != null) {
            for (OnImageSettedListener listener : mOnImageSettedListeners) {
                if (listener != null) {
                    // Any resource id other than -1 is reported as set, including 0.
                    listener.onImageSetted(this, resId != -1);
                }
            }
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mOnImageSettedListeners != null) {
            for (OnImageSettedListener listener : mOnImageSettedListeners) {
                if (listener != null) {
                    listener.onImageSetted(this, uri != null);
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (mOnImageSettedListeners != null) {
            for (OnImageSettedListener listener : mOnImageSettedListeners) {
                if (listener != null) {
                    listener.onImageSetted(this, drawable != null);
                }
            }
        }
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        if (mOnImageSettedListeners != null) {
            for (OnImageSettedListener listener : mOnImageSettedListeners) {
                if (listener != null) {
                    listener.onImageSetted(this, icon != null);
                }
            }
        }
    }

    /**
     * Iteration order over the set is unspecified, so listeners must not depend on being called in
     * registration order.
     */
    public void addOnImageSettedListener(OnImageSettedListener listener) {
        mOnImageSettedListeners.add(listener);
    }

    public void removeOnImageSettedListener(OnImageSettedListener listener) {
        mOnImageSettedListeners.remove(listener);
    }

    public void addOnBitmapSettedListener(OnBitmapSettedListener listener) {
        mOnBitmapSettedListeners.add(listener);
    }

    public void removeOnBitmapSettedListener(OnBitmapSettedListener listener) {
        mOnBitmapSettedListeners.remove(listener);
    }
}
