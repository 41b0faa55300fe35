/*
 * Specializes the fragment host for web content: its layout is activity_fragment and it declares
 * extras for the url, data, template and display flags. When no fragment source was given, it
 * falls back to the QuaveroWebFragment_ builder. getWebView reaches the web view through the
 * hosted fragment.
 */
package fr.quavero.api.activities;

import fr.quavero.api.fragments.QuaveroAbstractWebFragment;
import fr.quavero.api.fragments.QuaveroWebFragment_;
import fr.quavero.api.views.QuaveroWebView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.api.builder.FragmentBuilder;

@EActivity(resName = "activity_fragment")
public abstract class QuaveroAbstractWebActivity extends QuaveroAbstractFragmentActivity {

    @Extra("url")
    protected String url = "";

    @Extra("data")
    protected String data = "";

    @Extra("templateUrl")
    protected String templateUrl = "";

    @Extra("templateData")
    protected String templateData = "";

    @Extra("zoomable")
    protected boolean zoomable = false;

    @Extra("clearCacheFirst")
    protected boolean clearCacheFirst = false;

    @Extra("backgroundColor")
    protected int backgroundColor = 0;

    @Extra("backgroundResource")
    protected int backgroundResource = -1;

    @Extra("showPageTitle")
    protected boolean showPageTitle = false;

    @Extra("showRefresh")
    protected boolean showRefresh = true;

    @Extra("hrefTarget")
    protected int hrefTarget = 0;

    @Extra("fixVideos")
    protected boolean fixVideos = true;

    @Override
    protected void afterExtras() {
        super.afterExtras();

        // Only fills in the default when the intent named neither a fragment class nor a builder,
        // so an explicit choice is kept.
        if (fragmentClass == null && fragmentBuilderClass == null) {
            fragmentBuilderClass = (Class<? extends FragmentBuilder>) QuaveroWebFragment_.builder().getClass();
        }
    }

    /**
     * Throws ClassCastException if a custom fragment is not a QuaveroAbstractWebFragment, and
     * returns null when no fragment is set.
     */
    public QuaveroAbstractWebFragment getWebFragment() {
        return (QuaveroAbstractWebFragment) getFragment();
    }

    public QuaveroWebView getWebView() {
        // Throws NullPointerException when no fragment is set, since getWebFragment then returns
        // null.
        return getWebFragment().getWebView();
    }
}
