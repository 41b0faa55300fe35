/*
 * Configures an app widget by hosting one fragment and passing it the widget id read from the
 * launching intent's "appWidgetId" extra.
 */
package fr.quavero.trafficalert.activities;

import android.os.Bundle;

import fr.quavero.api.activities.QuaveroAbstractFragmentActivity;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.AlertAppWidgetConfigureFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class AlertAppWidgetConfigureActivity extends QuaveroAbstractFragmentActivity {
    @Extra("appWidgetId")
    int appWidgetId = 0;

    @Override
    protected QuaveroFragment onCreateFragment(Bundle savedInstanceState) {
        // The id is still 0 here when the launching intent carried no such extra.
        return AlertAppWidgetConfigureFragment_.builder().appWidgetId(appWidgetId).build();
    }
}
