package fr.quavero.api.calligraphy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Sees every view the {@link CalligraphyLayoutInflater} creates: applies the font of TextViews (the
 * font attribute of the view, its style or theme, else the default font) and hands the view on to
 * the {@link FactoryListener}.
 */
public class CalligraphyFactory {

    public interface FactoryListener {
        void onViewCreated(View view, Context context, AttributeSet attrs);
    }

    private final int mAttributeId;
    private FactoryListener mFactoryListener;

    public CalligraphyFactory(int attributeId) {
        mAttributeId = attributeId;
    }

    public void setFactoryListener(FactoryListener factoryListener) {
        mFactoryListener = factoryListener;
    }

    public View onViewCreated(View view, Context context, AttributeSet attrs) {
        if (view == null)
            return null;

        // A view that already set a Calligraphy font itself keeps it.
        if (view instanceof TextView && !TypefaceUtils.isLoaded(((TextView) view).getTypeface())) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{mAttributeId});
            String fontPath = array.getString(0);
            array.recycle();
            uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(context, (TextView) view, CalligraphyConfig.get(), fontPath);
        }

        if (mFactoryListener != null)
            mFactoryListener.onViewCreated(view, context, attrs);
        return view;
    }
}
