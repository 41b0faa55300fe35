/*
 * Shows a single photo, local or remote, in a zoomable PhotoView over a translucent window.
 * afterViews sets up the window and tap handling, shows the progress view and starts an
 * ImageLoader load. The loading listener stores the bitmap, swaps progress for the photo and
 * invalidates the options menu, so onPrepareOptionsMenu can reveal the send item. menuSend finds
 * the image file locally or in the loader's disk cache, copies it to the external cache directory
 * and offers the copy in a share chooser.
 */
package fr.quavero.api.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fr.quavero.api.R;
import fr.quavero.api.utils.FileUtils;
import fr.quavero.api.views.QuaveroImageView;

import java.io.File;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fr : Ce fragment sert a consulter des photos en local ou a distance.<br/>
 * 
 */
@EFragment(resName = "fragment_photo")
@OptionsMenu(resName = "fragment_photo")
public class QuaveroPhotoFragment extends QuaveroFragment {
    public static final String ARG_PHOTO_URL   = "photoUrl";
    public static final String ARG_SEND_OPTION = "sendOption";
    public static final String ARG_SEND_TITLE  = "sendTitle";
    
    @ViewById(resName = "rootLayout")
    FrameLayout rootLayout;
    @ViewById(resName = "photoView")
    PhotoView photoView;

    @FragmentArg(ARG_PHOTO_URL)
    String  photoUrl;
    @FragmentArg(ARG_SEND_OPTION)
    boolean sendOption = false;
    @FragmentArg(ARG_SEND_TITLE)
    CharSequence sendTitle = "";

    /**
     * Set only by a successful load; while it is null the send item stays hidden.
     */
    Bitmap mLoadedImage;

    SimpleImageLoadingListener mOnBitmapLoaderListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The load can finish after the fragment has left its activity; with no activity, the
            // UI updates below are skipped.
            if (getActivity() == null) return;

            mLoadedImage = loadedImage;
            setLoading(false);
            photoView.setImageBitmap(loadedImage);
            // Re-runs onPrepareOptionsMenu now that mLoadedImage is set, so the send item can
            // appear.
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            if (getActivity() == null) return;

            // On failure progress is still hidden, but mLoadedImage stays null, so sending remains
            // unavailable.
            setLoading(false);
        }
    };
    
    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("");
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getSupportActionBar().setShowHideAnimationEnabled(true);
        
        // An alpha of 25 out of 255 leaves the toolbar background about 10% opaque over the photo.
        getQuaveroActivity().getActionBarToolBar().getBackground().setAlpha(25);
        getActivity().getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The action bar follows the fullscreen flag. When
                        // toggleNavigationVisibility sets SYSTEM_UI_FLAG_FULLSCREEN the bar hides,
                        // and when it clears the flag the bar shows again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                            getSupportActionBar().hide();
                        } else {
                            getSupportActionBar().show();
                        }
                    }
                });

        // Both PhotoView tap callbacks and clicks on the root layout lead to the same toggle, so a
        // tap anywhere flips the system bars.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleNavigationVisibility();
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleNavigationVisibility();
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationVisibility();
            }
        });

        // Hides photoView, which is the content view here, and shows progressView until the
        // listener calls setLoading(false).
        setLoading(true);
        // The path goes through verifiyPath. menuSend uses the same normalized path as the disk
        // cache key.
        ImageLoader.getInstance().loadImage(QuaveroImageView.verifiyPath(photoUrl), mOnBitmapLoaderListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The send item is shown only when sendOption is true and a bitmap has loaded. findItem
     * expects the inflated fragment_photo menu to contain menuSend.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // send options
        menu.findItem(R.id.menuSend).setVisible(sendOption && mLoadedImage != null);
    }

    @OptionsItem
    protected void menuSend() {
        File file = null;
        
        // if local file
        if (FileUtils.isLocal(photoUrl)) {
            // A local path is used directly; if constructing the File throws, file stays null and
            // the disk cache is tried instead.
            try { file = new File(photoUrl); }
            catch (Exception ignored) {}
        }
        // if file in cache
        if (file == null) {
            file = ImageLoader.getInstance().getDiskCache().get(QuaveroImageView.verifiyPath(photoUrl));
        }

        // share file
        try {
            if (file != null) {
                // The image is copied under photoUrl's file name into the external cache
                // directory, and the share intent points at that copy. Any exception in copying or
                // starting the chooser is swallowed, so the action then does nothing.
                File copy = new File(getContext().getExternalCacheDir(), FileUtils.getFileName(photoUrl));
                FileUtils.copyFileTo(file, copy);
                // The chooser title is sendTitle when it is non-empty, otherwise the activity
                // title.
                startActivity(Intent.createChooser(
                        new Intent().setAction(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_STREAM, Uri.parse(QuaveroImageView.verifiyPath(copy.getPath())))
                                .setType("image/jpeg"),
                        !TextUtils.isEmpty(sendTitle) ? sendTitle : getActivity().getTitle()));
            }
        } catch (Exception ignored) {}
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void toggleNavigationVisibility() {
        // Every flag is flipped with XOR, so two calls restore the original state. For example, on
        // API 19+ with no flags set, one call sets hide-navigation, fullscreen, the three layout
        // flags and immersive-sticky, and the next clears them all.
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Flags are added by API level: hide-navigation from 14, fullscreen and layout flags from
        // 16, immersive-sticky from 19.
        if (Build.VERSION.SDK_INT >= 14)
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        
        if (Build.VERSION.SDK_INT >= 16)
            newUiOptions = (newUiOptions
                    ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                    ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    ^ View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        
        if (Build.VERSION.SDK_INT >= 19)
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Makes setLoading toggle photoView instead of the inherited contentView.
     */
    @Override
    protected View getContentView() {
        return photoView;
    }
}
