package fr.quavero.api.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Gallery of photos: one QuaveroPhotoFragment a page, opened at photoUrl. With no photosUrls,
 * photoUrl alone is shown. The other arguments (sendOption, sendTitle, ...) go to every page.
 */
@EFragment
public class QuaveroPhotosFragment extends QuaveroFragment {
    public static final String ARG_PHOTO_URL   = "photoUrl";
    public static final String ARG_PHOTOS_URLS = "photosUrls";

    static {
        QuaveroAPI.validate();
    }

    @FragmentArg(ARG_PHOTO_URL)
    String photoUrl;
    @FragmentArg(ARG_PHOTOS_URLS)
    ArrayList<String> photosUrls = new ArrayList<>();

    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pages are fragments put in the pager, which therefore needs an id.
        mViewPager = new ViewPager(inflater.getContext());
        mViewPager.setId(ViewCompat.generateViewId());
        return mViewPager;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        if (photosUrls == null)
            photosUrls = new ArrayList<>();
        if (photosUrls.isEmpty() && photoUrl != null)
            photosUrls.add(photoUrl);

        mViewPager.setAdapter(new PhotosFragmentAdapter(getChildFragmentManager(), photosUrls, getArguments()));
        mViewPager.setCurrentItem(Math.max(0, photosUrls.indexOf(photoUrl)));
    }
}
