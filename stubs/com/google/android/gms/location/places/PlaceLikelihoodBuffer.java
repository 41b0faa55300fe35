// Stand-in for Google Places (not served here): the places the device may be at, most likely first.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's DataBuffer, it is not Iterable, so for-each over it will not compile.
 */
public final class PlaceLikelihoodBuffer implements Result, Releasable {
    private final List<PlaceLikelihood> mLikelihoods;
    private final Status mStatus;

    PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods, Status status) {
        mLikelihoods = new ArrayList<>(likelihoods);
        mStatus = status;
    }

    public int getCount() {
        return mLikelihoods.size();
    }

    public PlaceLikelihood get(int position) {
        return mLikelihoods.get(position);
    }

    @Override
    public void release() {
        mLikelihoods.clear();
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
