/*
 * Holds a photo list and display metrics, both given at construction, for an AsyncTask whose
 * background step takes Context arguments and returns null.
 */
package com.brivovio.MainFeed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.brivovio.Models.Photo;

import java.util.ArrayList;

public class AsyncPhotoPreCacheTask extends AsyncTask<Context, Void, Void> {

    ArrayList<Photo> mPhotos;
    DisplayMetrics mDisplayMetrics;

    public AsyncPhotoPreCacheTask(DisplayMetrics displayMetrics, ArrayList<Photo> photos) {
        mPhotos = photos;
        mDisplayMetrics = displayMetrics;
    }

    @Override
    protected Void doInBackground(Context... params) {
        return null;
    }

}
