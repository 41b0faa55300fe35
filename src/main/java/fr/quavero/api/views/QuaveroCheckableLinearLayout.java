/*
 * Lets a LinearLayout act as one Checkable by forwarding checked state to its direct children that
 * implement Checkable, collected after inflation. The first such child reports the state.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.List;

public class QuaveroCheckableLinearLayout extends LinearLayout implements Checkable {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Filled only in onFinishInflate, so children added in code later are not tracked.
     */
    private List<Checkable> mCheckableChilds = new ArrayList<>();


    public QuaveroCheckableLinearLayout(Context context) {
        super(context);
    }

    public QuaveroCheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rebuilt from scratch, looking at direct children only; nested Checkables are skipped.
        mCheckableChilds = new ArrayList<>();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable) {
                mCheckableChilds.add((Checkable) view);
            }
        }
    }

    @Override
    public boolean isChecked() {
        // Returns false when no Checkable child was found.
        return mCheckableChilds.size() > 0 ? mCheckableChilds.get(0).isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        for (Checkable checkableChild : mCheckableChilds) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        // Each child toggles on its own, so children whose states differ keep differing.
        for (Checkable checkableChild : mCheckableChilds) {
            checkableChild.toggle();
        }
    }

}
