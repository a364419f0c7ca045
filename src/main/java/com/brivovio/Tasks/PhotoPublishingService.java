/*
 * Runs in the background to upload a photo file for a task, then send its caption JSON, save the
 * server's photo in the local database and share it to Twitter or Facebook when the user's
 * defaults allow it. An intent carrying a Photo parcel skips the upload and goes straight to the
 * caption update. Upload timeouts are reported through local broadcasts and retried after a
 * growing sleep. A "photoWasPublished" broadcast follows each database save. The retry delay lives
 * in an instance field, so it is shared by every intent this service instance handles.
 */
package com.brivovio.Tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.Task;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class PhotoPublishingService extends IntentService {


    public static final String INTENT_TASK = "photoTask";
    public static final String INTENT_TASK_ID = "photoTaskId";
    public static final String INTENT_PHOTO_FILE_NAME = "photoFileName";
    /**
     * Extra whose presence decides the path: with a Photo the file upload is skipped.
     */
    public static final String INTENT_PHOTO = "photo";
    public static final String INTENT_ERROR_MESSAGE = "photoUploadError";
    public static final String INTENT_PHOTO_JSON = "photoJSON";

    private FacebookManager mFacebookManager;

    private PhotoPublishApiManager mApiManager;
    private TwitterManager mTwitterManager;

    /**
     * Delay in milliseconds before the next upload retry; it only grows and is never reset, so
     * later intents start from the last value.
     */
    private int retryTime = 500;

    public PhotoPublishingService() {
        super("PhotoPublishingService");
        mApiManager = new PhotoPublishApiManager();
        mTwitterManager = new TwitterManager();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Built on every intent with the service as context, before either path, because
        // sharePhotoIfNeeded needs it after a successful update.
        mFacebookManager = new FacebookManager(this);
        if (extras != null) {
            // A Photo parcel means the photo already has a server id, so only the caption update
            // runs; otherwise the file is uploaded first.
            if (extras.getParcelable(INTENT_PHOTO) != null) {
                String accessToken = SharedPreferencesManager.getAccessToken(this);
                Photo photo = extras.getParcelable(INTENT_PHOTO);
                updatePhoto(accessToken, photo, photo.getTask(), extras.getString(INTENT_PHOTO_JSON));
            } else {
                publishPhoto(extras);
            }
        }
    }

    private void publishPhoto(final Bundle extras) {
        String accessToken = SharedPreferencesManager.getAccessToken(this);
        String photoJSON = extras.getString(INTENT_PHOTO_JSON);
        Task task = extras.getParcelable(INTENT_TASK);
        final String filePath = extras.getString(INTENT_PHOTO_FILE_NAME);
        int taskId = extras.getInt(INTENT_TASK_ID);

        try {
            Response response = this.mApiManager.publishPhotoForTask(accessToken, filePath, taskId, this, new PhotoUploadListener() {
                @Override
                public void progressDidUpdate(float progressPercentage) {
                    Log.d("SERVICE PROGRESS", progressPercentage + "");
                }
            });
            if (response != null && response.isSuccessful()) {
                // The body is read once into a string before closing; the parsed photo carries the
                // server id that updatePhoto sends the caption to.
                String photoJSONResponse = response.body().string();
                Photo updatedPhoto = new JSONTransformer().photoFromJSONString(photoJSONResponse);
                response.body().close();
                if (updatedPhoto != null) {
                    updatePhoto(accessToken, updatedPhoto, task, photoJSON);
                }
            } else if (response != null) {
                response.body().close();
            }
        } catch (Exception ex) {

            // The exact class must match, so any subclass of SocketTimeoutException falls to the
            // else branch and is only printed.
            if (ex.getClass() == SocketTimeoutException.class) {
                // First timeout: 500 gives message "5", delay becomes 1000; second: 1000 gives
                // "10", delay 1500; third: the 1500 branch sends a different message, delay 2500;
                // later timeouts send nothing.
                if (retryTime <= 1000) {
                    Intent errorIntent = new Intent("photoUploadTimeout");
                    errorIntent.putExtra(INTENT_ERROR_MESSAGE, "Request timed out due to slow internet connection. Retrying in " + (retryTime/100) + " seconds.");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
                    retryTime += 500;
                } else if (retryTime == 1500) {
                    Intent errorIntent = new Intent("photoUploadTimeout");
                    errorIntent.putExtra(INTENT_ERROR_MESSAGE, "Trouble reaching internet. Will try again later.");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
                    retryTime += 1000;
                }

                // Sleeps for the updated delay, then calls itself with the same extras; each retry
                // repeats the whole upload.
                SystemClock.sleep(retryTime);
                publishPhoto(extras);
            } else {
                ex.printStackTrace();
            }
        }
    }

    private void sharePhotoIfNeeded(Photo photo) {
        // Each network is shared to only when it has a live session and the user's share default
        // is on; Facebook also needs publish permissions.
        if (mTwitterManager.hasCurrentSession() && SharedPreferencesManager.getTwitterShareDefaultOn(this)) {
            mTwitterManager.postPhotoUploadTweet(photo);
        }

        if (mFacebookManager.isSessionActive() && mFacebookManager.hasPublishPermissions() && SharedPreferencesManager.getFacebookShareDefaultOn(this)) {
            mFacebookManager.shareImage(photo);
        }
    }

    private void updatePhoto(String accessToken, Photo photo, Task task, String photoJSONString) {
        try {
            // The caption JSON comes from the original intent; no progress listener is passed for
            // this request.
            Response updateCaptionResponse = mApiManager.updatePhotoWithCaption(accessToken, photo.getId(), photoJSONString, this, null);
            if (updateCaptionResponse.isSuccessful()) {
                JSONTransformer transformer = new JSONTransformer();
                Photo updatedPhoto = transformer.photoFromJSONString(updateCaptionResponse.body().string());
                addToLocalDb(updatedPhoto, task, this, SharedPreferencesManager.getMainUserId(this));
                // Shares the photo given to this method, not the one parsed from the response.
                sharePhotoIfNeeded(photo);
            }
            // Closes the body whether or not the request succeeded.
            updateCaptionResponse.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendUpdateBroadCast() {
        Intent photoPublishedIntent = new Intent("photoWasPublished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(photoPublishedIntent);
    }

    private void addToLocalDb(Photo photo, Task task, Context context, int userId) {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        // Attaches the task before any write, so every stored copy carries it.
        if (task != null) {
            photo.setTask(task);
        }
        ArrayList<Photo> taskPhotos = new ArrayList<>();
        taskPhotos.add(photo);
        // The same photo object is written to the profile list and, when published, to the main
        // feed.
        AppDAO.getInstance().setPhotos(photos, userId, PhotoTypes.userProfile, context);
        if (photo.getPublished()) {
            AppDAO.getInstance().setPhotos(photos, userId, PhotoTypes.mainFeed, context);
        }
        AppDAO.getInstance().setPhotosForTask(taskPhotos, false, 2, context);
        // Sent only after all database writes so listeners read the new rows.
        sendUpdateBroadCast();
    }
}
