/*
 * Draws a bitmap cut to a circle, optionally over a filled disk in a border or selector color. The
 * image is scaled into a square BitmapShader whose side is mCanvasSize. getBitmap draws a backing
 * disk, then a smaller shader-filled disk on top, and the gap between their radii forms the ring.
 * The setters rebuild the shader, and paint state such as the color filter carries over between
 * calls.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import fr.quavero.api.QuaveroAPI;

public class CircularBitmap {
	static {
		QuaveroAPI.validate();
	}

	private Bitmap mImage;
	private BitmapShader mShader;
	private Paint mPaint;
	private Paint mPaintBorder;
	private Paint mPaintSelectorBorder;
	private ColorFilter mSelectorFilter;
	private int mBorderWidth;
	private int mCanvasSize;
	private int mSelectorStrokeWidth;
	private boolean mHasBorder;
	private boolean mHasSelector;
	
	public CircularBitmap(Context context, Bitmap image, boolean hasBorder, boolean hasSelector, boolean addShadow) {
		this.mImage = image;
		// The canvas size and the shader start at the image width; getBitmap rebuilds them from the
		// output size when it differs.
		mCanvasSize = image.getWidth();
		refreshBitmapShader();
		
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);

		this.mPaintBorder = new Paint();
		this.mPaintBorder.setAntiAlias(true);
		
		this.mPaintSelectorBorder = new Paint();
		this.mPaintSelectorBorder.setAntiAlias(true);
		
		this.mHasBorder = hasBorder;
		this.mHasSelector = hasSelector;
		
		if(mHasBorder) {
			// Two density-independent pixels, rounded: a density of 2.0 gives (int)(4 + 0.5) = 4
			// px.
			int defaultBorderSize = (int)(2 * context.getResources().getDisplayMetrics().density + 0.5f);
			setBorderWidth(defaultBorderSize);
			// -1 is a color int with all bits set, which is opaque white.
			setBorderColor(-1);
		}
		
		if(mHasSelector) {
			int defaultSelectorSize = (int)(2 * context.getResources().getDisplayMetrics().density + 0.5f);
			setSelectorColor(Color.TRANSPARENT);
			setSelectorStrokeWidth(defaultSelectorSize);
			setSelectorStrokeColor(Color.BLUE);
		}
		
		if(addShadow) {
			addShadow();
		}
	}
	

	public void setBorderWidth(int width) {
		this.mBorderWidth = width;
		invalidate();
	}
	
	public void setBorderColor(int color) {
		if(mPaintBorder != null) {
			mPaintBorder.setColor(color);
		}
			
		invalidate();
	}
	
	public void setSelectorColor(int color) {
		mSelectorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		invalidate();
	}
	
	public void setSelectorStrokeWidth(int width) {
		this.mSelectorStrokeWidth = width;
		invalidate();
	}

	public void setSelectorStrokeColor(int color) {
		if(mPaintSelectorBorder != null) {
			mPaintSelectorBorder.setColor(color);
		}
			
		invalidate();
	}
	
	public void addShadow() {
		// The shadow goes on the border paint, so it shows only when the border disk is drawn.
		mPaintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
	}
	
	public Bitmap getBitmap() {
		return getBitmap(false);
	}
	
	public Bitmap getBitmap(boolean selected) {
		// The output is two pixels taller than wide, so mCanvasSize becomes the image width and
		// the circles fit in the top width-by-width square.
		Bitmap output = Bitmap.createBitmap(mImage.getWidth(), mImage.getWidth() + 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		int previousCanvasSize = mCanvasSize;
		mCanvasSize = canvas.getWidth();
		if(canvas.getHeight() < mCanvasSize)
			mCanvasSize = canvas.getHeight();
		
		if(previousCanvasSize != mCanvasSize)
			refreshBitmapShader();
		
		mPaint.setShader(mShader);
		
		int x = 0;
		int delta = mCanvasSize / 2;
		
		// The selector is used only when it was enabled and selected is true; otherwise the border
		// is drawn, if there is one.
		if(mHasSelector && selected) {
			x = mSelectorStrokeWidth;
			delta = (mCanvasSize - (x * 2));
			delta /= 2;
		
			// The color filter stays on mPaint between calls, so each branch sets or clears it.
			mPaint.setColorFilter(mSelectorFilter);
			
			canvas.drawCircle(delta + x, delta + x, ((mCanvasSize - (x * 2)) / 2) + x - 4.0f, mPaintSelectorBorder);
		} else if(mHasBorder) {
			x = mBorderWidth;
			delta = (mCanvasSize - (x * 2));
			delta /= 2;
		
			mPaint.setColorFilter(null);
			
			canvas.drawCircle(delta + x, delta + x, ((mCanvasSize - (x * 2)) / 2) + x - 4.0f, mPaintBorder);
		} else {
			mPaint.setColorFilter(null);
		}
		
		// For a width of 100 and a ring width of 4, the centre is (50, 50), the backing disk
		// radius is 46/1 + 4 - 4 = 46 and the image radius is 42, leaving a 4 px ring; with no
		// ring, the image radius is 46.
		canvas.drawCircle(delta + x, delta + x, ((mCanvasSize - (x * 2)) / 2) - 4.0f, mPaint);
		
		return output;
	}
	
	public void invalidate() {
		// refreshBitmapShader itself skips a null image.
		if(mShader != null || mCanvasSize > 0)
			refreshBitmapShader();
	}
	 
	public void refreshBitmapShader() {
		if(mImage != null)
			mShader = new BitmapShader(Bitmap.createScaledBitmap(mImage, mCanvasSize, mCanvasSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}
}
