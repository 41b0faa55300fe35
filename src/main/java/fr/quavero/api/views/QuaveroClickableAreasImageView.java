package fr.quavero.api.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.utils.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This view shows an image with zones clickable.
 * You have to add the zones to click with the setAreas method.
 */
public class QuaveroClickableAreasImageView extends QuaveroImageView implements View.OnClickListener {

    static {
        QuaveroAPI.validate();
    }

    /**
     * The areas list
     */
    private List<Area> mAreas = new ArrayList<>();

    /**
     * The clicked area.
     */
    private Area mClickedArea;

    /**
     * The touched area.
     */
    private Area mTouchedArea;

    /**
     * The area click listener.
     */
    private OnAreaClickListener mOnAreaClickListener;

    public QuaveroClickableAreasImageView(Context context) {
        super(context);
        init(context);
    }

    public QuaveroClickableAreasImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public QuaveroClickableAreasImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Initialization.
     *
     * @param context A context.
     */
    private void init(final Context context) {
        setOnClickListener(this);
    }

    /**
     * super runs first so the standard click handling still sees every event. The down event is
     * consumed so the rest of the gesture arrives.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean consumed;
        // touch down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch positions are converted with the same getPercent scale that areas use, so
            // areas do not depend on the view's pixel size.
            int xPercent = MathUtils.getPercent((int) event.getX(), getWidth());
            int yPercent = MathUtils.getPercent((int) event.getY(), getHeight());
            mClickedArea = getArea(xPercent, yPercent);
            mTouchedArea = mClickedArea;
            postInvalidate();
            consumed = true;
        }
        // any other action
        else {
            // Only the highlight is cleared here. mClickedArea survives so onClick, which follows
            // the up event, can still read it.
            mTouchedArea = null;
            postInvalidate();
            consumed = false;
        }
        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the touched area
        if (mTouchedArea != null) {
            onDrawTouchedArea(canvas, mTouchedArea);
        }

    }

    /**
     * Draw the given touched area.
     *
     * @param canvas The canvas on which to do the drawing.
     * @param area   The touched area.
     */
    protected void onDrawTouchedArea(Canvas canvas, Area area) {
        if (area != null) {
            int x = MathUtils.getValue(area.getCenterXPercent(), getWidth());
            int y = MathUtils.getValue(area.getCenterYPercent(), getHeight());
            Paint paint = new Paint();
            paint.setDither(true);
            // The highlight is a fixed 60 px circle, fading from opaque white at the centre to
            // transparent white at the edge.
            RadialGradient radialGradient = new RadialGradient(x, y, 60, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
            paint.setShader(radialGradient);
            canvas.drawCircle(x, y, 60, paint);
        }
    }

    @Override
    public void onClick(View view) {
        // A press that hit no area produces no callback.
        if (mClickedArea != null && mOnAreaClickListener != null) {
            mOnAreaClickListener.onAreaClicked(mClickedArea);
        }
    }

    /**
     * This sets the areas that contains the zones.
     *
     * @param areas The areas contained on the image.
     */
    public void setAreas(List<Area> areas) {
        // The list is kept as given, so later changes to it affect hit tests.
        mAreas = areas;
    }

    /**
     * Return the area which matchs with the given position.
     *
     * @param xPercent The x of the position as a percent.
     * @param yPercent The y of the position as a percent.
     * @return The associated area or null if notfound.
     */
    public Area getArea(int xPercent, int yPercent) {
        Area result = null;
        // When areas overlap, the first one in list order wins. An empty list gives null.
        for (Area area : mAreas) {
            if (area.contains(xPercent, yPercent)) {
                result = area;
                break;
            }
        }
        return result;
    }

    /**
     * Sets the on area click listener.
     *
     * @param onAreaClickListener The click listener to set.
     */
    public void setOnAreaClickListener(OnAreaClickListener onAreaClickListener) {
        mOnAreaClickListener = onAreaClickListener;
    }

    /**
     * This interface allows to listen an area click event .
     */
    public interface OnAreaClickListener {
        /**
         * This method is called when an area is clicked.
         */
        void onAreaClicked(final Area clickedArea);
    }

    /**
     * This class allows to create an area on the image.
     */
    public static class Area {

        private Rect mRect;
        public Object tag;

        /**
         * Coordinates are left, top, right, bottom. Rect.contains includes the left and top edges
         * but excludes the right and bottom ones, so an area with x1 >= x2 never matches.
         */
        public Area(int x1Percent, int y1Percent, int x2Percent, int y2Percent) {
            mRect = new Rect(x1Percent, y1Percent, x2Percent, y2Percent);
        }

        public Area(int x1Percent, int y1Percent, int x2Percent, int y2Percent, Object tag) {
            mRect = new Rect(x1Percent, y1Percent, x2Percent, y2Percent);
            this.tag = tag;
        }

        /**
         * This is an integer midpoint, for example 10 and 31 give 20.
         */
        public int getCenterXPercent() {
            return mRect.centerX();
        }

        public int getCenterYPercent() {
            return mRect.centerY();
        }

        public boolean contains(int xPercent, int yPercent) {
            return mRect.contains(xPercent, yPercent);
        }

    }

}
