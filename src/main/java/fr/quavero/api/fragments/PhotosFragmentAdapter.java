/*
 * A view-pager adapter that shows one photo page per URL in the list. Each page is a
 * QuaveroPhotoFragment_ built from the one shared argument bundle plus the URL at its position.
 */
package fr.quavero.api.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class PhotosFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Holds one entry per page, and its order sets the page order; getCount and getItem both read
     * it, so changing it means the pager's page count changes too.
     */
    ArrayList<String> mPhotosUrl;
    /**
     * The same bundle is handed to every page's builder; no per-page copy is made here.
     */
    Bundle mFragmentsArgs;

    public PhotosFragmentAdapter(FragmentManager fm, ArrayList<String> photosUrl, Bundle fragmentsArgs) {
        super(fm);
        mPhotosUrl = photosUrl;
        mFragmentsArgs = fragmentsArgs;
    }

    @Override
    public int getCount() {
        // An empty list gives zero pages, so getItem is never asked for a position.
        return mPhotosUrl.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Build the fragment
        return QuaveroPhotoFragment_.builder().arg(mFragmentsArgs).photoUrl(mPhotosUrl.get(position)).build();
    }
}
