/*
 * Collects the separately loaded parts of the discover screen as each one arrives through its
 * setter: the dod task, the featured users, photos and tasks, and the featured, trending and
 * recent photo lists. isReady tells callers when the two required lists have arrived.
 */
package com.brivovio.Models;

import java.util.ArrayList;

public class DiscoverEndlessScrollResponse {


    private Task mDOD;
    private FeaturedDiscoverResponse mFeaturedDiscoverResponse;
    private ArrayList<Photo> mFeaturedPhotos;
    private ArrayList<Photo> mTrendingPhotos;
    private ArrayList<Photo> mRecentPhotos;

    /**
     * Readiness depends only on the trending and recent lists. The dod task, the featured response
     * and the featured photos may still be null when this returns true, and empty but non-null
     * lists count as loaded.
     */
    public Boolean isReady () {
        return (mRecentPhotos != null && mTrendingPhotos != null);
    }

    public Task getmDOD() {
        return mDOD;
    }

    public void setmDOD(Task mDOD) {
        this.mDOD = mDOD;
    }

    public FeaturedDiscoverResponse getmFeaturedDiscoverResponse() {
        return mFeaturedDiscoverResponse;
    }

    public void setmFeaturedDiscoverResponse(FeaturedDiscoverResponse mFeaturedDiscoverResponse) {
        this.mFeaturedDiscoverResponse = mFeaturedDiscoverResponse;
    }

    public ArrayList<Photo> getmFeaturedPhotos() {
        return mFeaturedPhotos;
    }

    public void setmFeaturedPhotos(ArrayList<Photo> mFeaturedPhotos) {
        this.mFeaturedPhotos = mFeaturedPhotos;
    }

    public ArrayList<Photo> getmTrendingPhotos() {
        return mTrendingPhotos;
    }

    public void setmTrendingPhotos(ArrayList<Photo> mTrendingPhotos) {
        this.mTrendingPhotos = mTrendingPhotos;
    }

    public ArrayList<Photo> getmRecentPhotos() {
        return mRecentPhotos;
    }

    public void setmRecentPhotos(ArrayList<Photo> mRecentPhotos) {
        this.mRecentPhotos = mRecentPhotos;
    }
}
