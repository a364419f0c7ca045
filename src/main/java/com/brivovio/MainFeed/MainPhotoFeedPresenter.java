/*
 * Connects the photo feed screen with the server and the local database, and reports back through
 * a display handler. Feed pages are fetched by the inherited currentPage, stored through AppDAO,
 * precached, and announced so the screen requeries. Likes and deletes change local data first,
 * send the server request, and ignore its result apart from logging. The action menu is built from
 * ownership and flags, and clicks come back by title. Downloads run only when a stored permission
 * flag is set; otherwise the fragment requests permission and the answer returns through
 * handlePermissionsResponse.
 */
package com.brivovio.MainFeed;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.CommonInterfaces.RecyclerViewOnClickListener;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Tasks.PhotoPublishPresenter;
import com.brivovio.Tasks.PhotoPublishingService;
import com.brivovio.Utilities.JSONSerializer;

import java.util.ArrayList;

public class MainPhotoFeedPresenter
    extends PhotoPublishPresenter
    implements RecyclerViewOnClickListener
{
    /**
     * Sends all server requests and calls back with the raw response string.
     */
    private MainPhotoFeedApiManager mApiManager = new MainPhotoFeedApiManager();
    /**
     * The screen, which is told about results; only the feed fetch callbacks check it for null.
     */
    private MainPhotoFeedDisplayHandler mPhotoReturnHandler;
    /**
     * Public because the fragment reads it to size the layout manager's extra space.
     */
    public DisplayMetrics mDisplayMetrics;

    public MainPhotoFeedPresenter(MainPhotoFeedDisplayHandler handler, DisplayMetrics displayMetrics, Context context)
    {
        super(context);
        this.mDisplayMetrics = displayMetrics;
        this.mPhotoReturnHandler = handler;
    }

    @Override
    public void recyclerViewListClicked(View v, int position)
    {

    }

    public void handlePermissionsResponse(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults,Photo photo, Fragment fragment)
    {
        // Results for other request codes are ignored.
        if(requestCode == MainPhotoFeedFragment.WRITE_EXTERNAL_REQUEST)
        {
            // An empty result array, as when the request is cancelled, counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Saved before the download starts, because startDownloadRequest checks this flag
                // and would otherwise ask again.
                SharedPreferencesManager.setHasAllowedFilePermissions(true,fragment.getContext());
                startDownloadRequest(photo,fragment);
            }else
            {
                SharedPreferencesManager.setHasAllowedFilePermissions(false,fragment.getContext());
            }
            // Records that the question was asked, whatever the answer.
            SharedPreferencesManager.setHasRequestedFilePermissions(fragment.getContext());
        }
    }

    public void getPhotoFeedAtPage(final Context context)
    {
        int userId = SharedPreferencesManager.getMainUserId(context);
        // Uses currentPage as it is at call time. A failure does not advance the page; the screen
        // is told that no photos came, so it may ask for the page again.
        mApiManager.getPhotoFeedForUserAtPage(userId,getmAccessToken(),currentPage,context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                PhotoListResponse photoResponse = mJSONTransformer.photosWithPaginationFromJSONString(responseString);
                handlePhotoFeedResponse(photoResponse,context);
            }

            @Override
            public void onFailure(String responseString) {
                if(mPhotoReturnHandler != null)
                {
                    mPhotoReturnHandler.photosReturned(new ArrayList<Photo>());
                }
            }
        });
    }

    public void togglePhotoLiked(Photo photo,final Context context,final int changedPosition)
    {
        int userId = SharedPreferencesManager.getMainUserId(context);
        // Looked up only for the username passed to the database like and unlike calls.
        User mainUser = AppDAO.getInstance().getMainUser(userId,context);

        JSONReturner responseHandler = new JSONReturner() {
            @Override
            public void onSuccess(String responseString)
            {

            }

            @Override
            public void onFailure(String responseString) {

            }
        };

        // A liked value of 0 means not liked; any other value is treated as liked and unliked
        // here.
        if(photo.getLiked() == 0)
        {
            mApiManager.likePhoto(photo.getId(),getmAccessToken(),context,responseHandler);
            // The local row changes as the request is sent; both callbacks are empty, so a failed
            // request leaves the local state as set here.
            AppDAO.getInstance().likePhoto(photo,mainUser.getUsername(),context);
        }else
        {
            mApiManager.unlikePhoto(photo.getId(),getmAccessToken(),context,responseHandler);
            AppDAO.getInstance().unLikePhoto(photo,mainUser.getUsername(),context);
        }
        // The screen reloads at once to show the new state.
        mPhotoReturnHandler.didToggleLike(changedPosition);
    }

    public void scrollViewToPhoto(Cursor cursor, int photoId)
    {
        // 0 is the value the fragment holds when no photo was selected.
        if(photoId == 0)
        {
            return;
        }

        // moveToNext starts from the cursor's current position, so a fresh cursor is scanned from
        // its first row; for example photo 42 in the third row scrolls to position 2, and no match
        // scrolls nowhere.
        while(cursor.moveToNext())
        {
            Integer selectedPhotoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
            if(selectedPhotoId.intValue() == photoId)
            {
                mPhotoReturnHandler.scrollLayoutToPosition(cursor.getPosition());
                return;
            }
        }
    }

    private void handlePhotoFeedResponse(PhotoListResponse response, Context context)
    {
        if(response != null)
        {
            if(response.photos != null)
            {
                int userId = SharedPreferencesManager.getMainUserId(context);

                // Page 1, as after a swipe refresh, goes through the main feed's first-page store;
                // later pages are stored as main feed photos.
                if(currentPage == 1){
                    AppDAO.getInstance().setPhotosForMainFeedFirstPage(response.photos,userId,context);
                } else{
                    AppDAO.getInstance().setPhotos(response.photos, userId,PhotoTypes.mainFeed,context);
                }
                // Prefetches the new photos using the screen size.
                new AsyncPhotoPreCacheTask(mDisplayMetrics,response.photos).execute(context);

                if(mPhotoReturnHandler != null)
                {
                    mPhotoReturnHandler.photosReturned(response.photos);
                }
            }
            // Advances the page to the server's next page, even when photos is null; for example
            // currentPage 2 with next page 3 makes the next fetch ask for 3.
            if(response.mPagination.getNextPage() != currentPage)
            {
                currentPage = response.mPagination.getNextPage();
            }
        }
    }

    public ArrayList<String> getActionTitlesForPhoto(Photo photo,Context context)
    {
        int userId = SharedPreferencesManager.getMainUserId(context);

        ArrayList<String> returnArray = new ArrayList<>();
        Resources resources = context.getResources();
        // Own photos are those whose owner id matches the stored main user id.
        if(userId == photo.getUser().getId())
        {
            returnArray.add(resources.getString(R.string.save_to_downloads));
            // Unpublished own photos offer publishing in place of sharing.
            if(!photo.getPublished())
            {
                returnArray.add(resources.getString(R.string.publish_to_my_feed));
            }else
            {
                returnArray.add(resources.getString(R.string.share_photo));
            }

            returnArray.add(resources.getString(R.string.delete_photo));
        }else
        {
            returnArray.add(resources.getString(R.string.share_photo));
            // Others' photos offer download only when their downloadable flag is set.
            if(photo.getDownloadable())
            {
                returnArray.add(resources.getString(R.string.save_to_downloads));
            }
            returnArray.add(resources.getString(R.string.flag_as_inappropriate));
        }

        return returnArray;
    }

    public void handleActionMenuItem(String menuTitle, Photo photo, Fragment fragment, int photoPosition)
    {
        Resources resources = fragment.getContext().getResources();
        // Matched against resource strings, so the titles from getActionTitlesForPhoto must come
        // from the same resources.
        if(menuTitle.equals(resources.getString(R.string.flag_as_inappropriate)))
        {
            flagPhotoAsInappropriate(photo,fragment.getContext());
        }else if(menuTitle.equals(resources.getString(R.string.save_to_downloads)))
        {
            startDownloadRequest(photo,fragment);
        }else if(menuTitle.equals(resources.getString(R.string.share_photo)))
        {
            mPhotoReturnHandler.sharePhoto(photo);
        }else if(menuTitle.equals(resources.getString(R.string.delete_photo)))
        {
            deletePhoto(photo,photoPosition, fragment.getContext());
        }else if(menuTitle.equals(resources.getString(R.string.attach_a_do)))
        {
            attachDoToPhoto(photo,fragment.getContext());
        }else if(menuTitle.equals(resources.getString(R.string.publish_to_my_feed)))
        {
            // Marks the photo published and stores a service intent in the inherited
            // photoUploadIntent before the inherited update call, which gets a null caption and
            // the photo's task.
            photo.setPublished(true);
            photoUploadIntent = new Intent(fragment.getContext(),PhotoPublishingService.class);
            photoUploadIntent.putExtra("photo",photo);
            updatePhotoWithCaption(photo,null,photo.getTask(),fragment.getContext());
        }
    }

    private void flagPhotoAsInappropriate(Photo photo, Context context)
    {
        mApiManager.flagPhotoAsInnapropriate(getmAccessToken(), photo, context,new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                mPhotoReturnHandler.successfullyFlaggedPhoto();
            }

            @Override
            public void onFailure(String responseString) {
                mPhotoReturnHandler.successfullyFlaggedPhoto();
            }
        });
    }

    private void attachDoToPhoto(Photo photo,Context context)
    {
    }

    private void publishPhoto(Photo photo, Context context)
    {
        int userId = SharedPreferencesManager.getMainUserId(context);
        JSONSerializer.serializePhotoWithCaption(photo,photo.getCaptionText(),photo.getTask().getId(),userId);
    }

    public void startDownloadRequest(Photo photo, Fragment fragment)
    {
        // Uses the flag saved by handlePermissionsResponse rather than asking the system.
        if(SharedPreferencesManager.getHasAllowedFilePermissions(fragment.getContext())){
            DownloadManager downloadManager = (DownloadManager)fragment.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(photo.getImageUrl()));
            // Allows Wi-Fi or mobile data but not roaming, and saves to the public Downloads
            // folder as brivovio_<shortcode>.jpg; for example, "abc" gives brivovio_abc.jpg.
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("BRIVOVIO")
                    .setDescription(photo.getCaptionText())
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "brivovio_"+photo.getShortcode()+".jpg");

            // Lets the media scanner index the saved file and keeps a notification once the
            // download completes.
            req.allowScanningByMediaScanner();
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(req);
        }else {
            // Requested through the fragment so its onRequestPermissionsResult receives the answer
            // and passes it back here.
            fragment.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainPhotoFeedFragment.WRITE_EXTERNAL_REQUEST);
        }
    }

    private void deletePhoto(Photo photo, int photoPosition, Context context)
    {
        // The local row goes first and the screen removes it next; the server call only logs its
        // outcome, so a failed delete leaves the photo gone locally.
        AppDAO.getInstance().destroyPhoto(photo,context);
        mPhotoReturnHandler.deletePhotoAtPosition(photo,photoPosition);
        mApiManager.deletePhoto(getmAccessToken(),photo,context,new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Log.d("UPDATE UPDATE",responseString);
            }

            @Override
            public void onFailure(String responseString) {
                Log.d("Error Deleting",responseString);
            }
        });
    }
}
