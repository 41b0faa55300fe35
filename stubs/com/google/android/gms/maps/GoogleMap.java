// Stand-in for Google Play services Maps (not served here; a renderer): keeps what the code sets
// (camera, markers, polylines, traffic flag) and draws the lines and markers plainly on a flat
// background in Web Mercator, no tiles. Callbacks come on the main thread.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraUpdate mCamera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2);
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private int mPadLeft, mPadTop, mPadRight, mPadBottom;

    GoogleMap(View view) {
        mView = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Nothing to load here: the map counts as loaded on the next turn of the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Hands a picture of the map at the view's size (the screen's while the view has none). */
    public void snapshot(final SnapshotReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
                int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
                int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap), width, height);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        if (update != null) mCamera = update;
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps the camera at once, unlike Google Maps, which animates it to the new position over
        // time.
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onFinish is always posted and onCancel is never called, unlike Google Maps, which
            // calls onCancel when a later camera move or stop interrupts the animation.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setTrafficEnabled(boolean enabled) {
        // The flag is only stored and nothing is drawn for it, unlike Google Maps, which shows a
        // traffic layer.
        mTrafficEnabled = enabled;
    }


    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mView.invalidate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
        mView.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored, with no location dot or button and no permission check, unlike Google Maps,
        // which throws SecurityException without location permission.
        mMyLocationEnabled = enabled;
    }

    /** No location layer here: callers fall back to their own location client. */
    public Location getMyLocation() {
        return null;
    }

    // -- plain drawing

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(0xffe8e4dc);
        int w = Math.max(1, width - mPadLeft - mPadRight), h = Math.max(1, height - mPadTop - mPadBottom);
        double cx, cy, scale;
        if (mCamera.mBounds != null) {
            LatLng sw = mCamera.mBounds.southwest, ne = mCamera.mBounds.northeast;
            cx = (x(sw) + x(ne)) / 2;
            cy = (y(sw) + y(ne)) / 2;
            double dx = x(ne) - x(sw), dy = y(sw) - y(ne);
            int pad = 2 * mCamera.mPadding;
            scale = Math.min(Math.max(1, w - pad) / Math.max(dx, 1e-9), Math.max(1, h - pad) / Math.max(dy, 1e-9));
            scale = Math.min(scale, 256 * Math.pow(2, 21));
        } else {
            cx = x(mCamera.mTarget);
            cy = y(mCamera.mTarget);
            scale = 256 * Math.pow(2, mCamera.mZoom);
        }
        float ox = mPadLeft + w / 2f, oy = mPadTop + h / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : mPolylines) {
            Path path = new Path();
            for (LatLng p : polyline.getPoints()) {
                float px = (float) ((x(p) - cx) * scale) + ox, py = (float) ((y(p) - cy) * scale) + oy;
                if (path.isEmpty()) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float radius = 12 * mView.getResources().getDisplayMetrics().density;
        for (Marker marker : mMarkers) {
            LatLng p = marker.getPosition();
            float px = (float) ((x(p) - cx) * scale) + ox, py = (float) ((y(p) - cy) * scale) + oy;
            // a marker with its own image: a blue dot; the default one: a red pin head above the point
            paint.setColor(0xffffffff);
            canvas.drawCircle(px, marker.hasIcon() ? py : py - radius, radius, paint);
            paint.setColor(marker.hasIcon() ? 0xff1a73e8 : 0xffd93025);
            canvas.drawCircle(px, marker.hasIcon() ? py : py - radius, radius * 0.7f, paint);
        }
    }
}
