/*
 * Sends the two HTTP calls used in photo publishing, through OkHttp. One is a multipart POST that
 * uploads the image file to a task's photos endpoint. The other is a JSON PUT that updates an
 * existing photo. Both add an OAuth authorization header and the app's user agent. Both run
 * synchronously on the calling thread and return the raw Response, so callers must stay off the
 * main thread and must check the status and close the body themselves.
 */
package com.brivovio.Tasks;

import android.content.Context;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Utilities.IOUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PhotoPublishApiManager extends APIManager {

    public Response publishPhotoForTask(String token,
                                        String filePath,
                                        int taskId,
                                        Context context,
                                        PhotoUploadListener photoUploadListener) throws Exception{
        // A new client is made for each call, so the long timeouts below apply only to this
        // upload.
        OkHttpClient client = new OkHttpClient();
        // Connect and read timeouts are 1000 seconds each, far above OkHttp's default, so a slow
        // upload keeps waiting instead of failing.
        client.setConnectTimeout(1000, TimeUnit.SECONDS);
        client.setReadTimeout(1000, TimeUnit.SECONDS);

        final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

        // getFileStreamPath resolves the bare name inside the app's private files directory, the
        // same place PhotoPreviewActivity reads and writes.
        File photoFile = context.getFileStreamPath(filePath);

        // The whole file is read into memory for the part body. The form part is named
        // photo[image] and carries the file name image.jpg.
        RequestBody photoBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("photo[image]", "image.jpg", RequestBody.create(MEDIA_TYPE_JPG, IOUtil.readFile(photoFile)))
                .build();

        Request photoUploadRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "tasks/" + taskId +"/photos")
                .post(photoBody)
                .addHeader("Authorization", "OAuth " + token)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        return client.newCall(photoUploadRequest).execute();
    }

    public Response updatePhotoWithCaption(String token,
                                           int photoId,
                                           String updateObjectJSON,
                                           Context context,
                                           JSONReturner jsonReturner) throws IOException {

        // This client keeps OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient();

        RequestBody photoBody = RequestBody.create(
                MediaType.parse("application/json"), updateObjectJSON);
        Request photoUpdateRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId)
                .put(photoBody)
                .addHeader("Authorization", "OAuth " + token)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        return client.newCall(photoUpdateRequest).execute();
    }
}
