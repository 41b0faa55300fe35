/*
 * Lets an activity get a picture from the camera or from a content chooser, stores its own copy,
 * and reports that copy's path to a listener. A dialog offers camera, library and, optionally,
 * delete. Each start method registers a one-shot result listener on the QuaveroActivity and
 * launches an intent under a fixed request code. The result goes through onActivityResult into
 * setResult, which writes either a downscaled, upright JPEG or a full-size copy to a new FileUtils
 * path. setImagePath then calls onImagePicked or onDeleteImage. The captured path, the thumbnail
 * settings and the subfolder name are instance state, set before a pick and read when its result
 * arrives.
 */
package fr.quavero.api.photo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class AbstractImagePicker {

	/**
	 * Receives the outcome: onImagePicked always gets a non-empty path, while onDeleteImage is
	 * called both for the delete choice and when no result file could be produced; a cancelled
	 * camera or pick calls neither.
	 */
	public static interface OnImagePickListener {

		void onImagePicked(String imagePath);

		void onDeleteImage();

	}

	static {
		QuaveroAPI.validate();
	}

	/**
	 * Supplies the Context for string resources, FileUtils paths and saving; the label getters
	 * call it whenever no custom text is set.
	 */
	protected abstract Context getContext();

	/**
	 * The one-shot listeners filter on these codes, so the hosting activity must not use them for
	 * other requests.
	 */
	public final static int REQUEST_CODE_CAPTURE_IMAGE = 10001;
	public final static int REQUEST_CODE_PICK_IMAGE = 10002;

	/**
	 * Target file for the camera, set just before launch and read back when the capture result
	 * arrives; it is never cleared afterwards.
	 */
	private String mCapturedImagePath;

	private CharSequence mChooserTitle;
	private CharSequence mCameraLabel;
	private CharSequence mPhotoLibraryLabel;
	private CharSequence mDeletePhotoLabel;

	private OnImagePickListener mListener;

	/**
	 * A size of -1 means not set; setThumbedSize with both values other than -1 switches
	 * thumbnailing on.
	 */
	private boolean mThumbedResult = false;
	private int mThumbedWidth = -1;
	private int mThumbedHeight = -1;

	/**
	 * Passed to FileUtils for every new file path; null by default.
	 */
	private String mSubFolderName = null;

	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data, final boolean applyMaxImageSize) {
		Log.d(getClass().getName(), "onActivityResult(" + requestCode + ", "
				+ resultCode + ", data");
		if (data != null) {
			Log.d(getClass().getName(), "data : " + data.toString());
		}
		String imagePath = null;
		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_IMAGE:
			Log.d(getClass().getName(),
					"case QuaveroApplication.REQUEST_CODE_CAPTURE_IMAGE:");
			Log.d(getClass().getName(), "mCapturedImagePath:"
					+ mCapturedImagePath);
			if (resultCode == Activity.RESULT_OK) {
				Log.d(getClass().getName(),
						"if (resultCode == Activity.RESULT_OK) {");
				// The camera was told to write into this file through EXTRA_OUTPUT, so the path
				// comes from the field rather than from the result Intent.
				imagePath = mCapturedImagePath;
				setResult(imagePath, requestCode);
			} else {
				Log.d(getClass().getName(), "else {");

			}
			break;
		case REQUEST_CODE_PICK_IMAGE:
			Log.d(getClass().getName(),
					"case QuaveroApplication.REQUEST_CODE_PICK_IMAGE:");
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getData() != null) {
				Log.d(getClass().getName(),
						"if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)");
				Uri imageUri = data.getData();
				if (imageUri != null) {
					Log.d(getClass().getName(), "if (imageUri != null) {");
					setResult(imageUri.toString(), requestCode);
				} else {
					Log.d(getClass().getName(), "else {");

					setImagePath(null);
				}
			} else {
				Log.d(getClass().getName(), "else {");
			}
			break;
		}
	}

	public void setResult(String imagePath, int requestCode) {
		Log.d(getClass().getName(), "setResult(" + imagePath + ")");
		String resultImagePath = null;
		if (!TextUtils.isEmpty(imagePath)) {
			if (isThumbedResult()) {
				Log.d(getClass().getName(), "if (isThumbedResult()) {");
				// Thumbnail route: the image is fitted into mThumbedWidth x mThumbedHeight and
				// re-encoded as JPEG.
				Bitmap thumbedBitmap = getThumbedBitmap(imagePath,
						mThumbedWidth, mThumbedHeight);

				if (thumbedBitmap != null) {
					resultImagePath = saveBitmap(getContext(), thumbedBitmap,
							mSubFolderName);
				}
			} else {
				Log.d(getClass().getName(), "else {");

				try {
					Uri uri = Uri.parse(imagePath);
					// content Uris cannot be opened as files, so they are decoded through
					// ImageLoader with EXIF rotation applied and re-saved as a full-size JPEG.
					if (TextUtils.equals(uri.getScheme(), "content")) {
						Bitmap bitmap = ImageLoader.getInstance()
								.loadImageSync(
										imagePath,
										new DisplayImageOptions.Builder()
												.considerExifParams(true)
												.build());
						if (bitmap != null) {
							resultImagePath = saveBitmap(getContext(), bitmap,
									mSubFolderName);
						}
					} else {
						resultImagePath = FileUtils.newPictureFilePath(
								getContext(), mSubFolderName);
						FileUtils.copyFileTo(new File(TextUtils.equals(
								uri.getScheme(), "file") ? uri.getPath()
								: imagePath), new File(resultImagePath));
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error", e);
					resultImagePath = null;
				}
			}
			// The source is removed only once a new copy exists, so a failed save leaves the
			// capture on disk.
			if (requestCode != REQUEST_CODE_PICK_IMAGE && resultImagePath != null) {
				// supprimer l'image originale si ce n'est pas issu de la galerie
				try {
					new File(imagePath).delete();
				} catch (Exception e) {
					Log.e(getClass().getName(), "new File(imagePath).delete()",
							e);
				}
			}
		}
		setImagePath(resultImagePath);
	}

	public void startChooseSource(final QuaveroApplication application,
			final QuaveroActivity activity, final boolean enableDelete) {
		getChooseSourceDialog(application, activity, enableDelete).show();
	}

	public Dialog getChooseSourceDialog(final QuaveroApplication application,
			final QuaveroActivity activity, final boolean enableDelete) {

		// Slot order must match the click handler: 0 is camera, 1 is library, 2 is delete.
		CharSequence[] items = new CharSequence[enableDelete ? 3 : 2];
		items[0] = getCameraLabel();
		items[1] = getPhotoLibraryLabel();
		if (enableDelete) {
			items[2] = getDeletePhotoLabel();
		}

		return new AlertDialog.Builder(activity)
				.setTitle(getChooserTitle())
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startImageCapture(application, activity);
							break;
						case 1:
							startImagePick(application, activity);
							break;
						case 2:
							// Calls onDeleteImage without touching any file.
							setImagePath(null);
							break;
						}
					}
				}).create();
	}

	public void startImageCapture(QuaveroApplication application,
			final QuaveroActivity activity) {
		// The launch runs inside the Runnable handed to verifyPermission together with both
		// external-storage permissions.
		application.verifyPermission(activity, new Runnable() {

			@Override
			public void run() {
				// Registered before launching so the result is caught; it removes itself on the
				// first capture result, while results with other codes leave it in place.
				activity.addOnActivityResultListener(new QuaveroActivity.OnActivityResultListener() {

					@Override
					public void onActivityResult(int requestCode,
							int resultCode, Intent data) {
						if (requestCode == REQUEST_CODE_CAPTURE_IMAGE) {
							activity.removeOnActivityResultListener(this);
							AbstractImagePicker.this.onActivityResult(
									requestCode, resultCode, data, true);
						}
					}
				});
				Log.d(getClass().getName(), "startImageCapture()");
				Intent photoPickerIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Fixed before launch and kept in the shared field because onActivityResult reads
				// the path from there; starting a second capture before the first returns replaces
				// it.
				mCapturedImagePath = FileUtils.newPublicPictureFilePath(
						getContext(), mSubFolderName);
				Log.d(getClass().getName(), "mCapturedImagePath : "
						+ mCapturedImagePath);
				photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mCapturedImagePath)));
				activity.startActivityForResult(photoPickerIntent,
						REQUEST_CODE_CAPTURE_IMAGE);
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

	}

	public void startImagePick(QuaveroApplication application,
			final QuaveroActivity activity) {
		application.verifyPermission(activity, new Runnable() {

			@Override
			public void run() {
				activity.addOnActivityResultListener(new QuaveroActivity.OnActivityResultListener() {

					@Override
					public void onActivityResult(int requestCode,
							int resultCode, Intent data) {
						if (requestCode == REQUEST_CODE_PICK_IMAGE) {
							activity.removeOnActivityResultListener(this);
							AbstractImagePicker.this.onActivityResult(
									requestCode, resultCode, data, true);
						}
					}
				});
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(
						photoPickerIntent, getChooserTitle()),
						REQUEST_CODE_PICK_IMAGE);
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

	}

	/**
	 * Each label getter falls back to its string resource when the custom text is null or empty,
	 * so setting "" restores the default.
	 */
	public CharSequence getChooserTitle() {
		return !TextUtils.isEmpty(mChooserTitle) ? mChooserTitle : getContext()
				.getString(R.string.ChooseImage);
	}

	public void setChooserTitle(CharSequence chooserTitle) {
		mChooserTitle = chooserTitle;
	}

	public CharSequence getCameraLabel() {
		return !TextUtils.isEmpty(mCameraLabel) ? mCameraLabel : getContext()
				.getString(R.string.Camera);
	}

	public void setCameraLabel(CharSequence cameraLabel) {
		mCameraLabel = cameraLabel;
	}

	public CharSequence getPhotoLibraryLabel() {
		return !TextUtils.isEmpty(mPhotoLibraryLabel) ? mPhotoLibraryLabel
				: getContext().getString(R.string.PhotoLibrary);
	}

	public void setPhotoLibraryLabel(CharSequence libraryLabel) {
		mPhotoLibraryLabel = libraryLabel;
	}

	public CharSequence getDeletePhotoLabel() {
		return !TextUtils.isEmpty(mDeletePhotoLabel) ? mDeletePhotoLabel
				: getContext().getString(R.string.DeleteTheCurrentPicture);
	}

	public void setDeletePhotoLabel(CharSequence deletePhotoLabel) {
		mDeletePhotoLabel = deletePhotoLabel;
	}

	/**
	 * Setters return this so configuration can be chained.
	 */
	public AbstractImagePicker setOnImagePickListener(
			OnImagePickListener listener) {
		this.mListener = listener;
		return this;
	}

	/**
	 * Single exit to the listener: a non-empty path means a picture, null or empty means delete;
	 * with no listener the result is dropped.
	 */
	protected void setImagePath(String imagePath) {
		Log.d(getClass().getName(), "setImagePath(" + imagePath + ")");
		if (mListener != null) {
			if (!TextUtils.isEmpty(imagePath)) {
				mListener.onImagePicked(imagePath);
			} else {
				mListener.onDeleteImage();
			}
		}
	}

	public AbstractImagePicker setThumbedResult(boolean thumbedResult) {
		mThumbedResult = thumbedResult;
		return this;
	}

	public boolean isThumbedResult() {
		return mThumbedResult;
	}

	public int getThumbedWidth() {
		return mThumbedWidth;
	}

	public int getThumbedHeight() {
		return mThumbedHeight;
	}

	/**
	 * Setting -1 afterwards does not switch thumbnailing off again; that needs
	 * setThumbedResult(false).
	 */
	public AbstractImagePicker setThumbedSize(int thumbedWidth,
			int thumbedHeight) {
		Log.d(getClass().getName(), "setThumbedSize(" + thumbedWidth + ", "
				+ thumbedHeight + ")");
		mThumbedWidth = thumbedWidth;
		mThumbedHeight = thumbedHeight;
		if (thumbedWidth != -1 && thumbedHeight != -1) {
			mThumbedResult = true;
		}

		return this;
	}

	public String getSubFolderName() {
		Log.d(getClass().getName(), "getSubFolderName()");
		Log.d(getClass().getName(), "return " + mSubFolderName);
		return mSubFolderName;
	}

	public AbstractImagePicker setSubFolderName(String subFolderName) {
		Log.d(getClass().getName(), "setSubFolderName(" + subFolderName + ")");
		this.mSubFolderName = subFolderName;
		return this;
	}

	/**
	 * Decodes a file at reduced resolution to limit memory, fixes EXIF rotation, then fits the
	 * image into reqWidth x reqHeight; content Uris go to ImageLoader at the target size instead.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap getThumbedBitmap(String imagePath, int reqWidth,
			int reqHeight) {
		Uri uri = Uri.parse(imagePath);
		if (TextUtils.equals(uri.getScheme(), "content")) {
			return ImageLoader.getInstance().loadImageSync(imagePath,
					new ImageSize(reqWidth, reqHeight),
					new DisplayImageOptions.Builder().considerExifParams(true)
							.build());
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(imagePath, options);

			int rotation = neededRotation(imagePath);

			int originWidth = 0;
			int originHeight = 0;
			// For 90 or 270 degrees the stored sides are swapped so the comparison uses the
			// upright dimensions.
			if (rotation == 90 || rotation == 270) {
				originWidth = options.outHeight;
				originHeight = options.outWidth;
			} else {
				originWidth = options.outWidth;
				originHeight = options.outHeight;
			}
			// Calculate inSampleSize
			int inSampleSize = 1;
			// The smaller of the two rounded ratios is used; e.g. 4000x3000 for 800x600 gives
			// round(3000/600)=5 and round(4000/800)=5, so inSampleSize 5.
			if (originHeight > reqHeight || originWidth > reqWidth) {
				final int halfHeight = Math.round((float) originHeight
						/ reqHeight);
				final int halfWidth = Math.round((float) originWidth / reqWidth);
				inSampleSize = Math.min(halfHeight, halfWidth);
			}

			// Decode bitmap with inSampleSize set
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			// Creating Bitmap & rotating
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap == null) {
				return null;
			}
			// Rotates the pixels themselves because saveBitmap encodes only pixel data, so the
			// saved thumbnail must already be upright.
			if (rotation > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			// Scale down to the requested size
			Bitmap thumbedImage = getThumbedBitmap(bitmap, reqWidth, reqHeight);

			return thumbedImage;
		}
	}

	/**
	 * Scales by the smaller ratio so the whole image fits with its aspect kept; e.g. 1000x750 into
	 * 800x800 gives ratios 0.8 and 1.067, so 800x600. Ratios above 1 enlarge, and original must
	 * not be null.
	 */
	public static Bitmap getThumbedBitmap(Bitmap original, int reqWidth,
			int reqHeight) {
		Log.d(AbstractImagePicker.class.getName(), "getThumbedBitmap("
				+ (original != null) + ", " + reqWidth + ", " + reqHeight + ")");

		int originWidth = original.getWidth();
		int originHeight = original.getHeight();

		float wratio = (float) reqWidth / originWidth;
		float hratio = (float) reqHeight / originHeight;

		float ratio = Math.min(wratio, hratio);
		Bitmap result = ThumbnailUtils.extractThumbnail(original,
				(int) (originWidth * ratio), (int) (originHeight * ratio));
		Log.d(AbstractImagePicker.class.getName(), "return "
				+ (result != null));
		return result;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to a fresh FileUtils path and returns it, or null on
	 * any exception or OutOfMemoryError; the stream is flushed and closed in finally either way.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap,
			String subFolderName) {
		Log.d(AbstractImagePicker.class.getName(),
				"saveBitmapToMediaDir(context, " + (bitmap != null) + ", "
						+ subFolderName + ")");
		String thumbedPhotoPath = null;
		OutputStream fOut = null;
		try {
			thumbedPhotoPath = FileUtils.newPictureFilePath(context,
					subFolderName);
			fOut = new FileOutputStream(thumbedPhotoPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			Log.d(AbstractImagePicker.class.getName(), "return "
					+ thumbedPhotoPath);
			return thumbedPhotoPath;
		} catch (OutOfMemoryError e) {
			Log.e(AbstractImagePicker.class.getName(), "OutOfMemoryError", e);
		} catch (Exception e) {
			Log.e(AbstractImagePicker.class.getName(), "Exception", e);
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; other orientation values, such
	 * as mirrored ones, and unreadable files give 0.
	 */
	public static int neededRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int rotation = 0;
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			}
			return rotation;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
