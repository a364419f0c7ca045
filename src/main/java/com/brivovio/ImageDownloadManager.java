/*
 * Downloads an image from a URL in the background, decodes it to a Bitmap and writes it as a PNG
 * into app-private storage. When a User is passed, the same user is then sent with the stored
 * password and access token to AccountApiManager.updateUser, and the user returned by the server
 * is saved through AppDAO. Each step runs only after the one before it succeeds; failures are
 * logged and stop the chain.
 */
package com.brivovio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.AccountApiManager;
import com.brivovio.Utilities.JSONSerializer;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageDownloadManager {

    /**
     * Downloads an image url and save the image to a private file
     *
     * @param photoUrl The url of the image to retrieve and save
     * @param filepath The name of the file where the image will be stored.
     */
    public static void downloadPhotoToFile(String photoUrl, final String filepath, final User user, final Context context) {
        Request imageRequest = new Request.Builder().url(photoUrl).build();
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once, so the file does not exist yet when downloadPhotoToFile
        // returns.
        client.newCall(imageRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("ImageDownloadFail", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    // If the bytes cannot be decoded, bitmap is null, and the compress call in
                    // saveBitmap throws; the catch there prints it and the user update is skipped.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    saveBitmap(bitmap, filepath, user, context);
                } else {
                    Log.d("ImageDownloadErr", response.toString());
                }
                // Closing the body after decoding releases the connection for both the success and
                // the error branch.
                response.body().close();
            }
        });
    }

    /**
     * Uses a compressor to compress the downloaded image into a private file
     *
     * @param bitmap The bitmap of the image
     * @param fileName The name of the file name to save the image
     */
    private static void saveBitmap(Bitmap bitmap, String fileName, User user, Context context) {
        try {
            // MODE_PRIVATE replaces any existing file with the same name, so a new download
            // overwrites the old image.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
            // Recycling frees the pixel memory, so this bitmap must not be used after this point.
            bitmap.recycle();

            if (user != null)
                updateUser(user, context);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private static void updateUser(User user, Context context) {
        String password = SharedPreferencesManager.getPassword(context);
        // The request body carries the password from shared preferences together with the user
        // fields.
        JSONObject requestBody = JSONSerializer.userToJSONWithPassword(user, password);
        String accessToken = SharedPreferencesManager.getAccessToken(context);
        AccountApiManager apiManager = new AccountApiManager();
        apiManager.updateUser(accessToken, user.getId(), requestBody, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                JSONTransformer transformer = new JSONTransformer();
                User responseUser = transformer.userFromJSONString(jsonString);
                // userFromJSONString returns null when the response has no "user" key or cannot be
                // parsed, and then the stored user is left unchanged.
                if (responseUser != null)
                    AppDAO.getInstance().setUser(responseUser, context);
            }

            @Override
            public void onFailure(String responseString) {
                Log.d("Network Error", responseString);
            }
        });
    }
}
