/*
 * Bitmap helpers. getMaskedBitmap scales an icon, cuts it to a template's alpha and draws the
 * result over an overlay. decodeBitmap decodes bytes or streams, optionally downsampled toward a
 * requested size: it reads the bounds first, derives inSampleSize from them, then decodes again.
 * save writes a bitmap to a file.
 */
package fr.quavero.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import fr.quavero.api.QuaveroAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	static {
		QuaveroAPI.validate();
	}

	public static Bitmap getMaskedBitmap(Context context, Bitmap icon, Bitmap template, 
		Bitmap overlay, boolean keepRatio) {
		// Passing -1 for both sizes means the template's own dimensions are used.
		return getMaskedBitmap(context, icon, template, overlay, keepRatio, -1, -1);
	}
	
	public static Bitmap getMaskedBitmap(Context context, Bitmap icon, Bitmap template, 
		Bitmap overlay, boolean keepRatio, int desiredWidth, int desiredHeight) {
		Bitmap maskedBitmap = null;
		
		// If any of the three bitmaps is null, the result is null.
		if (icon != null && template != null && overlay != null) {
			int width = desiredWidth != -1 ? desiredWidth : template.getWidth();
			int height = desiredHeight != -1 ? desiredHeight : template.getHeight();
			
			// Keeps the icon's aspect ratio by recomputing one side. For example, a 50x100 icon
			// with a 200x200 target gives width (int)(200*0.5)=100 and height 200. A square or
			// wide icon keeps the width and recomputes the height.
			if (keepRatio) {
				if (icon.getWidth() < icon.getHeight()) {
					width = (int)(height*((float)icon.getWidth()/icon.getHeight()));
				} else {
					height = (int)(width*((float)icon.getHeight()/icon.getWidth()));
				}
			}
			
			Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(mask);
			maskCanvas.drawBitmap(icon, 
				new Rect(0, 0, icon.getWidth(), icon.getHeight()), 
				new Rect(0, 0, width, height), null);
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the icon's pixels only where the template is opaque, scaled by the
			// template's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			maskCanvas.drawBitmap(template,
					new Rect(0, 0, template.getWidth(), template.getHeight()),
					new Rect(0, 0, width, height), paint);
			
			maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas finalCanvas = new Canvas(maskedBitmap);
			finalCanvas.drawBitmap(overlay, 
					new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), 
					new Rect(0, 0, width, height), null);
			// The masked icon is drawn on top of the overlay, so the overlay shows through
			// wherever the template is transparent.
			finalCanvas.drawBitmap(mask, 
					new Rect(0, 0, mask.getWidth(), mask.getHeight()), 
					new Rect(0, 0, width, height), null);
		}
		return maskedBitmap;
	}
	
	/**
	 * Computes the sample size used to decode an image close to the requested size
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, 
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		// Example: a 4000x3000 image asked for at 1000x1000 is wider than tall, so the ratio uses
		// heights: round(3000/1000)=3. An image already within the request keeps a sample size of
		// 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		
		return inSampleSize;
	}
	
	public static Bitmap decodeBitmap(byte[] bytes) {
		return decodeBitmap(bytes, -1, -1);
	}
	
	public static Bitmap decodeBitmap(byte[] bytes, int reqWidth, int reqHeight) {
		Bitmap b;
		
		if (reqWidth > 0 && reqHeight > 0) {
			// Decode image size
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
		    // are allocated.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	
		    // Calculate inSampleSize
		    options.inJustDecodeBounds = false;
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    
		    // Decode bitmap with inSampleSize set
		    b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} else {
			// Without a positive width and height, the image is decoded at full size.
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		
		return b;
	}
	
	public static Bitmap decodeBitmap(InputStream in) {
		return decodeBitmap(in, -1, -1);
	}
	
	public static Bitmap decodeBitmap(InputStream in, int reqWidth, int reqHeight) {
		if (reqWidth > 0 && reqHeight > 0) {
			// The stream is read once, so that the bounds pass and the decoding pass see the same
			// bytes.
			byte[] bytes = readAll(in);
			return bytes != null ? decodeBitmap(bytes, reqWidth, reqHeight) : null;
		}
		// Without a requested size, the stream is decoded directly without buffering.
		return BitmapFactory.decodeStream(in);
	}
	
	private static byte[] readAll(InputStream in) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		try {
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
		} catch (IOException e) {
			// A read error yields null, which decodeBitmap turns into a null bitmap.
			return null;
		}
		return buffer.toByteArray();
	}
	
	public static void save(Bitmap b, File f, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
        try {
            // An existing file is deleted and recreated; otherwise any missing parent directories
            // are created first.
            if (f.exists()) {
            	f.delete();
        	} else if (f.getParentFile() != null && !f.getParentFile().exists()) {
            	f.getParentFile().mkdirs();
            }
            
            f.createNewFile();
            out = new FileOutputStream(f.getPath());
            // Quality 100 asks for the best quality; lossless formats ignore the value.
            b.compress(format, 100, out);
            out.flush();
        } catch (Exception e) {
           	// Failures are printed and not rethrown, and an OutOfMemoryError is caught silently,
           	// so the caller gets no result either way.
           	System.out.println(e);
        } catch (OutOfMemoryError o) { 
        } finally {
            if (out != null) {
            	try { out.close(); } catch (Exception e) { };
            }
        }
	}
}
