/*
 * Fullscreen activity that shows photos from a single URL or a URL list. It also receives send
 * settings as intent extras.
 */
package fr.quavero.api.activities;

import fr.quavero.api.fragments.QuaveroPhotosFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.api.builder.FragmentBuilder;

@EActivity(resName = "activity_fullscreen_fragment")
public class QuaveroPhotoActivity extends QuaveroAbstractFragmentActivity {

    @Extra("photoUrl")
    String photoUrl;

    @Extra("photosUrls")
    ArrayList<String> photosUrls = new ArrayList<>();

    @Extra("sendOption")
    boolean sendOption = false;

    @Extra("sendTitle")
    CharSequence sendTitle = "";

    @Override
    protected void afterExtras() {
        super.afterExtras();

        // The photos fragment builder is a fallback used only when the extras name neither a
        // fragment class nor a builder class.
        if(fragmentClass == null && fragmentBuilderClass == null) {
            fragmentBuilderClass = (Class<? extends FragmentBuilder>) QuaveroPhotosFragment_.builder().getClass();
        }
    }


}
