/*
 * Prepares and starts the background service that uploads a photo and sets its caption.
 * publishPhoto builds the service intent with the file name and task ID. updatePhotoWithCaption
 * then adds the serialized photo JSON and the task, and starts the service. For that reason,
 * publishPhoto must run first on the same presenter.
 */
package com.brivovio.Tasks;

import android.content.Context;
import android.content.Intent;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.ODTPresenter;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class PhotoPublishPresenter extends ODTPresenter {

    /**
     * Built by publishPhoto and completed by sendUpdateRequest. Calling publishPhoto again
     * replaces the intent, which drops any earlier extras.
     */
    protected Intent photoUploadIntent;
    /**
     * Set to notStarted in the constructor; nothing in this class changes it afterwards.
     */
    public PhotoUpdateStatus mPhotoUploadStatus;

    public PhotoPublishPresenter(Context context){
        super(context);
        mPhotoUploadStatus = PhotoUpdateStatus.notStarted;
    };

    public void publishPhoto(String filename, AspectRatio aspectRatio, int taskId, Context context){
        // Only the file name and task ID go into the intent; nothing is started until
        // updatePhotoWithCaption runs.
        photoUploadIntent = new Intent(context, PhotoPublishingService.class);
        photoUploadIntent.putExtra("photoFileName", filename);
        photoUploadIntent.putExtra("photoTaskId", taskId);
    }

    public void updatePhotoWithCaption(Photo photo, String caption, Task task, Context context){
        int mainUserId = SharedPreferencesManager.getMainUserId(context);
        photo.setLikedByString("");
        // Without a task, the photo is serialized with UNCATEGORIZED_TASK_ID. The main user ID
        // comes from shared preferences.
        JSONObject photoObj = JSONSerializer.serializePhotoWithCaption(photo, caption, task == null ? AppConstants.UNCATEGORIZED_TASK_ID: task.getId(), mainUserId);
        sendUpdateRequest(task, photoObj, context);
    }

    private void sendUpdateRequest(Task task, JSONObject photoJSON, Context context){
        photoUploadIntent.putExtra("photoJSON", photoJSON.toString());
        // The task may be null; it is stored as the photoTask extra as it is.
        photoUploadIntent.putExtra("photoTask", task);
        context.startService(photoUploadIntent);
    }
}
