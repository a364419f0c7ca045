package com.brivovio.Database;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.PhotoListing.PhotoApiManager;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.util.ArrayList;

public class DataInteractor
{
    /**
     * Makes sure a photo is in the local database as an activity photo, fetching it only if absent. Each call ends in
     * exactly one success() or fail(). When the photo already exists, success() runs at once with
     * no network request.
     */
    public void getPhotoFodId(int photoId, final DataOperation dataOperation, final Context context)
    {
        Boolean photoExists = AppDAO.getInstance().checkIfPhotoExists(photoId, context);
        if(!photoExists)
        {
            String accessToken = SharedPreferencesManager.getAccessToken(context);
            new PhotoApiManager().getPhoto(accessToken, photoId, context, new JSONReturner()
            {
                @Override
                public void onSuccess(String jsonString)
                {
                    Photo photo = new JSONTransformer().photoFromJSONString(jsonString);
                    // A response body that does not parse into a photo counts as a failure.
                    if(photo != null)
                    {
                        ArrayList<Photo> photos = new ArrayList<>();
                        photos.add(photo);

                        int mainUserId = SharedPreferencesManager.getMainUserId(context);
                        // Saved as a myActivity photo of the current main user, and written before
                        // success() is called.
                        AppDAO.getInstance().setPhotos(photos, mainUserId, PhotoTypes.myActivity, context);

                        dataOperation.success();
                    }
                    else
                    {
                        dataOperation.fail();
                    }
                }

                @Override
                public void onFailure(String responseString)
                {
                    Log.d("Fail", responseString);
                    dataOperation.fail();
                }
            });
        }
        else
        {
            dataOperation.success();
        }
    }
}
