/*
 * Activity that hosts a single-choice dialog fragment and takes a choice list and a view id as
 * extras. Its constants name a request code, an extra result code and two result extra keys for
 * callers to share.
 */
package fr.quavero.api.activities;

import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.api.builder.FragmentBuilder;

@EActivity(resName = "activity_fragment")
public class QuaveroSingleChoiceDialogActivity extends QuaveroAbstractFragmentActivity {

    public static final int REQUEST_CODE = 1981;
    public static final int RESULT_CANCELLED_ALL = 101;
    public static final String EXTRA_CHOICE = "choice";
    public static final String EXTRA_VIEW_ID = "viewId";

    @Extra("choices")
    ArrayList<? extends QuaveroSingleChoiceDialogFragment.SingleChoice> choices;

    @Extra("viewId")
    int viewId;

    @Override
    protected void afterViews() {
        // Set before super.afterViews so the parent already sees a builder class. Unlike the photo
        // activity, an explicit fragmentClass does not prevent this fallback.
        if(fragmentBuilderClass == null) {
            fragmentBuilderClass = (Class<? extends FragmentBuilder>) QuaveroSingleChoiceDialogFragment_.builder().getClass();
        }

        super.afterViews();
    }
}
