/*
 * Loads the data for a profile screen. It fetches a user's info and pages of photos through
 * UserApiManager, stores the results with AppDAO, and reports to the UserProfileStatusManager it
 * was given. getInfoForUser resets the inherited currentPage to 1, so calling it restarts photo
 * paging from the first page. Each photo response then moves currentPage to the next page the
 * server reports. For the signed-in user, an info response also updates the profile and banner
 * images from social sessions or stored social URLs. Menu handling maps edit menu ids to
 * UserProfileEditManager calls.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.MenuItem;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Database.AppDAO;
import com.brivovio.ImageDownloadManager;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;

public class UserProfilePresenter extends UserPresenter {
    private UserApiManager mApiManager = new UserApiManager();
    private UserProfileStatusManager mProfileManager;
    private PaginationManager mPaginationManager;

    /**
     * The status manager is cast to PaginationManager. An object that does not implement both
     * interfaces makes this throw ClassCastException.
     */
    public UserProfilePresenter(Context context, UserProfileStatusManager statusManager) {
        super(context);
        mProfileManager = statusManager;
        mPaginationManager = (PaginationManager) statusManager;
    }

    public void refreshFacebookForMainUser(User mainUser, Context context) {
        FacebookManager manager = new FacebookManager(context);
        manager.refreshProfileImages(mainUser, context);
    }

    /**
     * Ids not listed fall through to default and do nothing.
     */
    public void handleEditMenuOptionSelection(MenuItem menuItem, UserProfileEditManager editManager) {
        switch (menuItem.getItemId()) {
            case R.id.userProfileEditProfile:
                editManager.didSelectEditProfile();
                break;
            case R.id.userProfileEditAccount:
                editManager.didSelectEditAccount();
                break;
            case R.id.userProfileSendFeedback:
                editManager.didSelectSendFeedback();
                break;
            case R.id.userProfileContactSupport:
                editManager.didSelectContactSupport();
                break;
            case R.id.userProfileManageNotifications:
                editManager.didSelectManageNotifications();
                break;
            case R.id.userProfileLogout:
                editManager.didSelectLogout();
                break;

            default:
                break;
        }
    }

    /**
     * On success, the parsed user is stored first and then passed to the listener. Image updates
     * run next, and photosLoadedForUser lets the screen reload photos. Failures are only logged.
     */
    public void getInfoForUser(final User user, final Context context) {
        currentPage = 1;

        mApiManager.getUserInfo(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                User returnedUser = mJSONTransformer.userFromJSONString(jsonString);

                AppDAO.getInstance().setUser(returnedUser, context);

                mProfileManager.userReturnedFromApi(returnedUser);
                updateProfilePhotosIfNeed(returnedUser, context);

                // This passes the user argument, not the parsed returnedUser.
                mProfileManager.photosLoadedForUser(user);
            }

            @Override
            public void onFailure(String responseString) {
                Log.d("UserInfo Err", responseString);
            }
        });
    }


    /**
     * Does nothing unless the user is the signed-in one.
     */
    private void updateProfilePhotosIfNeed(User mainUser, Context context) {
        int loginUserId = SharedPreferencesManager.getMainUserId(context);

        if (loginUserId == mainUser.getId()) {

            // This branch runs when the account has a profile URL or preferences hold no social
            // profile URL. The else branch therefore runs only for an empty URL when a stored one
            // exists, and downloads that stored photo to the profile image file.
            if ((mainUser.getProfileImageUrl() != null && !mainUser.getProfileImageUrl().isEmpty()) || !SharedPreferencesManager.checkForProfilePhotoUrl(context)) {

                // No profile image on the account: refresh it from any active social session
                if (mainUser.getProfileImageUrl() == null || mainUser.getProfileImageUrl().isEmpty()) {
                    TwitterManager twitterManager = new TwitterManager();
                    if (twitterManager.hasCurrentSession()) {
                        twitterManager.updatePhotosFromSessionIfNeeded(mainUser, context);
                    }

                    FacebookManager facebookManager = new FacebookManager(context);
                    if (facebookManager.isSessionActive()) {
                        facebookManager.refreshProfileImages(mainUser, context);
                    }
                }

            } else {
                String permanentProfileUrl = SharedPreferencesManager.getSocialProfilePhotoUrl(context);
                ImageDownloadManager.downloadPhotoToFile(permanentProfileUrl, AppConstants.PROFILE_IMAGE_FILE_PATH, mainUser, context);
            }

            // Only a null banner URL is tested here, unlike the profile check, so an empty banner
            // string skips the download.
            if (mainUser.getBannerImageUrl() == null && (SharedPreferencesManager.checkForBannerPhotoUrl(context))) {
                String permanentBannerUrl = SharedPreferencesManager.getSocialBannerPhotoUrl(context);
                ImageDownloadManager.downloadPhotoToFile(permanentBannerUrl, AppConstants.BANNER_IMAGE_FILE_PATH, mainUser, context);
            }

        }
    }

    /**
     * Requests the page held in currentPage as it stands; that value moves forward only when a
     * response is handled.
     */
    public void getPhotosForUser(final User user, final Context context) {

        mApiManager.getPhotosAtPage(getmAccessToken(), user.getId(), currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                PhotoListResponse photoFeedResponse = mJSONTransformer.photosWithPaginationFromJSONString(jsonString);

                handlePhotoFeedResponse(user, photoFeedResponse, context);
            }

            @Override
            public void onFailure(String responseString) {
                Log.d("USER- FAIL", responseString);
            }
        });
    }

    /**
     * Reads the cached photos for the id from the local database, without a network call.
     */
    public Cursor getUserPhotoCursor(int userId, Context context) {
        return AppDAO.getInstance().getPhotosForUser(userId, context);
    }

    /**
     * An empty or missing photo list marks the last page. A non-empty list is saved under the user
     * and reported. A null response changes nothing, including currentPage.
     */
    private void handlePhotoFeedResponse(final User user, PhotoListResponse photoFeedResponse, Context context) {
        if (photoFeedResponse != null) {
            if (photoFeedResponse.photos != null) {
                if (photoFeedResponse.photos.size() == 0) {
                    mPaginationManager.reachedLastPage();

                } else {
                    AppDAO.getInstance().setPhotosForUser(user, photoFeedResponse.photos, context);
                    mProfileManager.photosLoadedForUser(user);
                }
            } else {
                // There are no more photos
                mPaginationManager.reachedLastPage();
            }

            // Runs whatever the photo outcome: for example, page 1 with a next page of 2 makes the
            // next getPhotosForUser call ask for page 2.
            if (photoFeedResponse.mPagination.getNextPage() != currentPage) {
                currentPage = photoFeedResponse.mPagination.getNextPage();
            }
        }
    }
}
