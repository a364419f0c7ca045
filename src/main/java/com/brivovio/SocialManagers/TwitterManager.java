/*
 * Turns a Twitter login session into the app's User, refreshes stored profile and banner images
 * from the active session, and posts status updates. createUserFromTwitterSession and
 * updatePhotosFromSessionIfNeeded both look up the session user through ODTTwitterApiClient's
 * TwitterUserAccountService, then save image URLs to shared preferences and download the images to
 * fixed file paths. Only createUserFromTwitterSession reports back, through the
 * SocialSignUpStatusManager, which must be set beforehand. The tweet methods use TwitterCore's
 * default API client and only log their results. invaildateSession clears the active session and
 * logs out.
 */
package com.brivovio.SocialManagers;

import android.content.Context;
import android.util.Log;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.ImageDownloadManager;
import com.brivovio.Login.ODTTwitterApiClient;
import com.brivovio.Login.TwitterUserAccountService;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.SocialSignUpStatusManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterManager {

    /**
     * Called only from the success path of createUserFromTwitterSession, so it must be set before
     * that request completes or the callback throws.
     */
    private SocialSignUpStatusManager mSocialSignUpStatusManager;
    public void setmSocialSignUpStatusManager(SocialSignUpStatusManager mSocialSignUpStatusManager) {
        this.mSocialSignUpStatusManager = mSocialSignUpStatusManager;
    }

    public void createUserFromTwitterSession(final Result<TwitterSession> result, final Context context) {

        final TwitterSession session = result.data;

        // The User starts from the session alone; account details are added asynchronously in the
        // callback below.
        final User user = new User(session);

        // A fresh client bound to this specific session is built on each call.
        ODTTwitterApiClient session_api = new ODTTwitterApiClient(session);

        final TwitterUserAccountService accountService = session_api.getUserAccountService();
        accountService.show(
                session.getUserId(),
                new Callback<com.twitter.sdk.android.core.models.User>() {

                    @Override
                    public void success(Result<com.twitter.sdk.android.core.models.User> result) {

                        // This inner result shadows the method's result parameter and holds the
                        // account lookup, not the login session.
                        com.twitter.sdk.android.core.models.User twitterUser = result.data;

                        // User Name

                        if(twitterUser.name != null) {

                            // The whole display name goes into the first name; it is not split.
                            user.setFirstName(twitterUser.name);
                        }

                        // Photo URLS

                        if(twitterUser.profileImageUrlHttps != null) {

                            // Removes every "_normal" in the URL, so ".../pic_normal.png" becomes
                            // ".../pic.png"; the pattern has no regex metacharacters, so
                            // replaceAll matches it literally.
                            String imgUrl = twitterUser.profileImageUrlHttps.replaceAll("_normal", "");
                            user.setProfileImageUrl(imgUrl);
                            // Reads the URL back from the user so the stored preference matches
                            // the user's field.
                            SharedPreferencesManager.setSocialProfilePhotoUrl(user.getProfileImageUrl(), context);
                            // Passes null as the user argument, whereas
                            // updatePhotosFromSessionIfNeeded passes its user here.
                            ImageDownloadManager.downloadPhotoToFile(user.getProfileImageUrl(),
                                                                     AppConstants.PROFILE_IMAGE_FILE_PATH, null, context);
                        }

                        if(twitterUser.profileBackgroundImageUrlHttps != null) {

                            // The banner URL is used as returned, with no suffix stripping.
                            user.setBannerImageUrl(twitterUser.profileBackgroundImageUrlHttps);
                            SharedPreferencesManager.setSocialBannerPhotoUrl(user.getBannerImageUrl(), context);
                            ImageDownloadManager.downloadPhotoToFile(user.getBannerImageUrl(),
                                                                     AppConstants.BANNER_IMAGE_FILE_PATH, null, context);
                        }

                        if(twitterUser.location != null) {

                            user.setLocale(twitterUser.location);
                        }

                        // The numeric id becomes its decimal string, for example 12345 becomes
                        // "12345".
                        user.setTwitterId((twitterUser.id + ""));

                        // Reached only on success; a failed lookup means the sign-up manager is
                        // never notified.
                        mSocialSignUpStatusManager.didReturnFromTwitterAuthentication(user);
                    }

                    /**
                     * Information from a failed request.
                     *
                     * @param e The information from a failed result.
                     */
                    @Override
                    public void failure(TwitterException e) {

                        // Only logged, so the sign-up flow gets no callback on failure.
                        Log.d("FAILED", e.getLocalizedMessage());
                    }
                });
    }

    /**
     * True while Twitter holds an active session.
     */
    public Boolean hasCurrentSession() {

        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        // True whenever a session object exists; the session's tokens are not checked.
        return (session != null) ? true : false;
    }

    public void updatePhotosFromSessionIfNeeded(final User user, final Context context) {

        // With no active session there is no request and nothing changes.
        if(hasCurrentSession()) {

            TwitterSession session = Twitter.getSessionManager().getActiveSession();

            ODTTwitterApiClient session_api = new ODTTwitterApiClient(session);

            final TwitterUserAccountService accountService = session_api.getUserAccountService();
            accountService.show(
                    session.getUserId(),
                    new Callback<com.twitter.sdk.android.core.models.User>() {

                        @Override
                        public void success(Result<com.twitter.sdk.android.core.models.User> result) {

                            com.twitter.sdk.android.core.models.User twitterUser = result.data;

                            // Photo URLS

                            if(twitterUser.profileImageUrlHttps != null) {

                                String imgUrl = twitterUser.profileImageUrlHttps.replaceAll("_normal", "");
                                user.setProfileImageUrl(imgUrl);
                                SharedPreferencesManager.setSocialProfilePhotoUrl(user.getProfileImageUrl(), context);
                                // Unlike the sign-up path, the user is passed to the download
                                // call.
                                ImageDownloadManager.downloadPhotoToFile(user.getProfileImageUrl(),
                                                                         AppConstants.PROFILE_IMAGE_FILE_PATH, user, context);
                            }

                            if(twitterUser.profileBackgroundImageUrlHttps != null) {

                                user.setBannerImageUrl(twitterUser.profileBackgroundImageUrlHttps);
                                SharedPreferencesManager.setSocialBannerPhotoUrl(user.getBannerImageUrl(), context);
                                ImageDownloadManager.downloadPhotoToFile(user.getBannerImageUrl(),
                                                                         AppConstants.BANNER_IMAGE_FILE_PATH, user, context);
                            }
                        }

                        // Failures are ignored silently; previously stored URLs and files remain.
                        @Override
                        public void failure(TwitterException e) {

                        }
                    });
        }
    }

    public void postSignUpTweet(User user) {

        // Uses TwitterCore's default client rather than a session-bound ODTTwitterApiClient.
        TwitterApiClient session_api = TwitterCore.getInstance().getApiClient();

        StatusesService statusesService = session_api.getStatusesService();
        // Fixed text, then the share URL, then a newline and the hashtag; the length is not
        // checked before posting.
        String tweetText = "I just joined @BRIVOVIO. Check out my profile: " + user.shareUrl()
                                 + " \n#BRIVOVIO";
        // Only the status text is supplied; every optional argument is null, and the outcome is
        // only logged.
        statusesService.update(
                tweetText,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        Log.d("RESULT - Twitter", result.toString());
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.d("Exception - Twitter", e.getLocalizedMessage());
                    }
                }
        );
    }

    /**
     * Skipped when the photo or its image URL is null, since the URL is part of the tweet. Caption
     * "Hi" gives "Hi <url> #BRIVOVIO"; no caption gives " <url> #BRIVOVIO".
     */
    public void postPhotoUploadTweet(Photo photo) {

        // Both the photo and its image URL must be non-null, otherwise nothing is posted.
        if(photo != null && photo.getImageUrl() != null) {

            TwitterApiClient session_api = TwitterCore.getInstance().getApiClient();

            StatusesService statusesService = session_api.getStatusesService();
            String tweetText = "";
            // Despite its name this holds a leading space, the image URL and the hashtag, which
            // are appended after any caption.
            String oneHash = " " + photo.getImageUrl() + " #BRIVOVIO";

            if(photo.getCaptionText() == null) {

                tweetText += (oneHash);

            } else {

                tweetText += (photo.getCaptionText() + oneHash);
            }

            statusesService.update(
                    tweetText,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    new Callback<Tweet>() {
                        @Override
                        public void success(Result<Tweet> result) {
                            Log.d("RESULT - Twitter", result.toString());
                        }

                        @Override
                        public void failure(TwitterException e) {
                            Log.d("Exception - Twitter", e.getLocalizedMessage());
                        }
                    }
            );
        }
    }

    /**
     * Static and stateless; it clears the active session before logging out of Twitter.
     */
    public static void invaildateSession() {

        Twitter.getSessionManager().clearActiveSession();
        Twitter.logOut();
    }
}
