/*
 * Wraps the Facebook SDK for login, profile image refresh and feed posts. The public
 * mFacebookCallback handles login results: on success it asks the Graph API for the user's profile
 * fields, fills a new User, and passes it to the SocialSignUpStatusManager, which must already be
 * set through its setter. refreshProfileImages uses the same field list to save cover and picture
 * URLs to shared preferences and download both images to fixed file paths. The share and
 * permission methods act on the SDK's current access token. callbackManager is created once per
 * instance in the constructor and exposed publicly next to mFacebookCallback.
 */
package com.brivovio.SocialManagers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.ImageDownloadManager;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.SocialSignUpStatusManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    // Properties:

    private Context mContext;
    /**
     * SDK dispatcher for login results, created once per instance and never replaced.
     */
    public CallbackManager callbackManager;
    /**
     * Checked by hasPublishPermissions; requestPublishPermissions asks for the same permission
     * through its own string literal.
     */
    public static final String PUBLISH_PERMISSIONS = "publish_actions";

    /**
     * Notified unconditionally when the login Graph request completes, so it must be set before
     * login finishes or that callback throws a NullPointerException.
     */
    private SocialSignUpStatusManager mSocialSignUpStatusManager;
    public void setmSocialSignUpStatusManager(SocialSignUpStatusManager mSocialSignUpStatusManager) {
        this.mSocialSignUpStatusManager = mSocialSignUpStatusManager;
    }

    // Constructor:

    public FacebookManager(Context context) {

        // Kept so the login callback can hand a Context to User.setFacebookData.
        this.mContext = context;
        callbackManager = CallbackManager.Factory.create();
    }

    // Methods:

    public void refreshProfileImages(final User user, final Context context) {

        // Without a current token the method does nothing and reports nothing, so saved URLs and
        // image files keep their old values.
        if(AccessToken.getCurrentAccessToken() != null) {

            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // On a Graph error nothing is stored or downloaded.
                            if(response.getError() == null) {

                                JSONObject responseObj = response.getJSONObject();

                                try {

                                    // isNull is true both for a missing key and for JSON null, so
                                    // an account without a cover skips straight to the picture
                                    // step.
                                    if(!responseObj.isNull("cover")) {

                                        JSONObject coverPhotoObject = responseObj.getJSONObject("cover");

                                        if(!coverPhotoObject.isNull("source")) {

                                            String bannerPhotoURLString = coverPhotoObject.getString("source");
                                            // The URL is saved before the download starts, so the
                                            // stored URL is updated even if the download later
                                            // fails.
                                            SharedPreferencesManager.setSocialBannerPhotoUrl(bannerPhotoURLString, context);
                                            ImageDownloadManager.downloadPhotoToFile(bannerPhotoURLString,
                                                                                     AppConstants.BANNER_IMAGE_FILE_PATH, null, context);
                                        }
                                    }

                                    if(!responseObj.isNull("picture")) {

                                        JSONObject pictureObject = responseObj.getJSONObject("picture");
                                        // getJSONObject and getString throw when "data" or "url"
                                        // is missing; the catch below ends the method, and a
                                        // banner saved earlier stays saved.
                                        JSONObject pictureData = pictureObject.getJSONObject("data");
                                        String profilePicURLString = pictureData.getString("url");
                                        SharedPreferencesManager.setSocialProfilePhotoUrl(profilePicURLString, context);
                                        ImageDownloadManager.downloadPhotoToFile(profilePicURLString,
                                                                                 AppConstants.PROFILE_IMAGE_FILE_PATH, null, context);

                                    }

                                } catch (JSONException ex) {
                                    // Only logged; the caller gets no signal and any partial
                                    // update stays in place.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

            // picture.type(large) asks Graph for the large picture variant. The login callback
            // builds its own copy of this field list, so changing one leaves the other as it is.
            Bundle parameters = new Bundle();
            parameters.putString(
                    "fields",
                    "first_name,last_name,location,cover,email,picture.type(large)"
            );
            request.setParameters(parameters);
            // Returns at once; the callback above runs when the response arrives.
            request.executeAsync();
        }
    }

    public Boolean isSessionActive() {

        AccessToken accesstoken = AccessToken.getCurrentAccessToken();

        // Only checks that a token object is present; expiry and granted permissions are not
        // looked at.
        return (accesstoken != null) ? true : false;
    }

    public Boolean hasPublishPermissions() {

        // Dereferences the current token directly, so with no session this throws a
        // NullPointerException; call isSessionActive first.
        return (AccessToken.getCurrentAccessToken().getPermissions().contains(PUBLISH_PERMISSIONS)) ? true : false;
    }

    public void shareUrl(User shareUser) {

        Log.d("HITHIT", shareUser.shareUrl() + "  ======");

        Bundle params = new Bundle();
        params.putString("message", "I just joined @BRIVOVIO!");
        params.putString("link", shareUser.shareUrl());
        // Posts to the user's feed with the current token; the response is only logged, so the
        // caller cannot tell whether the post succeeded.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d("RESULT", response.toString());
                    }
                });
        request.executeAsync();
    }

    /**
     * Example: caption "Sunset" gives "Sunset #BRIVOVIO". No caption gives " #BRIVOVIO" with a
     * leading space.
     */
    public void shareImage(Photo photo) {

        String oneHash = " #BRIVOVIO";
        String message = "";

        // An empty caption is not treated as null; it also yields " #BRIVOVIO".
        if(photo.getCaptionText() == null) {

            message += (oneHash);

        } else {

            message += (photo.getCaptionText() + oneHash);
        }

        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", photo.getImageUrl());

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d("RESULT", response.toString());
                    }
                });
        request.executeAsync();
    }

    /**
     * Starts the SDK login flow asking only for publish_actions; the outcome comes back through
     * the SDK's login callback path, not as a return value.
     */
    public void requestPublishPermissions(Activity activity) {

        LoginManager.getInstance()
                    .logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Static because it only clears the SDK's login state and touches no field of this class.
     */
    public static void invalidateSession() {

        LoginManager.getInstance().logOut();
    }

    // Interface Callback (FacebookCallback)(returning from LoginButton or LoginManager):

    public FacebookCallback<LoginResult> mFacebookCallback =
        new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                // The User is built from the login result first, so it holds whatever that
                // constructor takes even if the Graph request below fails.
                final User user = new User(loginResult);

                GraphRequest request = GraphRequest.newMeRequest(

                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                if(response.getError() == null) {

                                    // Profile fields are applied only when Graph returns no error.
                                    user.setFacebookData(response, mContext);

                                }

                                // Runs on both branches, so the sign-up flow always continues once
                                // the request completes, with a less filled-in User after an
                                // error.
                                mSocialSignUpStatusManager.didReturnFromFacebookAuthentication(user);
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString(
                        "fields",
                        "first_name,last_name,location,cover,email,picture.type(large)"
                );
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

                // Cancel only logs; the sign-up manager is not notified, so no sign-up callback
                // follows.
                Log.d("FB LOGIN CANCEL", "CANCELED");
            }

            @Override
            public void onError(FacebookException exception) {

                // Login errors are only logged; the sign-up manager is not notified here either.
                Log.d("FB LOGIN EX", exception.getLocalizedMessage());
            }
        };
}
