/*
 * Decides when its PhotoLinearList screen may show its feed, based on the intent extras. Extras
 * that are not from a notification are passed through at once. Extras from a notification first
 * fetch the selected photo through DataInteractor. Only a successful fetch shows the feed, with
 * the original extras.
 */
package com.brivovio.PhotoListing;

import android.content.Context;
import android.os.Bundle;

import com.brivovio.Database.DataInteractor;
import com.brivovio.Database.DataOperation;
import com.brivovio.ODTPresenter;

public class PhotoLinearListPresenter extends ODTPresenter {

    private DataInteractor mDataInteractor;
    private PhotoLinearList mPhotoLinearList;


    public PhotoLinearListPresenter(Context context) {
        super(context);
        mDataInteractor = new DataInteractor();
        // Throws ClassCastException if the context does not implement PhotoLinearList.
        mPhotoLinearList = (PhotoLinearList) context;
    }

    public void handleExtras(final Bundle extras, final Context context) {
        if (extras != null){
            // If the flag is absent it counts as false, so the extras are shown straight away.
            final Boolean isNotification = extras.getBoolean(PhotoLinearListActivity.INTENT_FROM_NOTIFICATION, false);
            if (isNotification){
                // Bundle.getInt gives 0 when the id key is missing.
                int selectedPhotoId = extras.getInt(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID);
                mDataInteractor.getPhotoFodId(selectedPhotoId, new DataOperation() {
                    @Override
                    public void success() {
                        mPhotoLinearList.displayFragmentWithArguments(extras);
                    }

                    @Override
                    public void fail() {

                    }
                }, context);
            } else {
                mPhotoLinearList.displayFragmentWithArguments(extras);
            }
        }
    }
}
