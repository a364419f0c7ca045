/*
 * Fetches pages of photos for a category, the recent or trending feed, or a search term, stores
 * each page in the local database through AppDAO, and tells the view to reload its cursor.
 * getPhotos picks the request by list type and sends the inherited currentPage. Each successful
 * response goes through handlePaginationFromResponse, which advances currentPage to the server's
 * next page and reports the last page when fewer than 20 photos arrive. getPhotoCursor reads
 * stored rows back, using the search session for search lists and the category query otherwise.
 * Failed requests are dropped without a callback.
 */
package com.brivovio.PhotoListing;

import android.content.Context;
import android.database.Cursor;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.ODTPresenter;
import com.brivovio.PhotoTaskListing.PhotoTaskListingApiManager;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.Search.SearchApiManager;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class PhotoStaggeredListPresenter extends ODTPresenter {
    /**
     * Public fields read by the fragment. The list type selects the request and cursor; the
     * resource id is the category id or, once a search starts, the search session id.
     */
    public ListSourceTypeEnum mPhotoListEnum;
    public int mResourceId;
    public String mSearchTerm;

    private PhotoTaskListingApiManager mApiManager = new PhotoTaskListingApiManager();
    private PhotoListActions mPhotoListActions;
    private PaginationManager mPaginationManager;

    public PhotoStaggeredListPresenter(ListSourceTypeEnum photoListEnum, int resourceId, Context context, PhotoListActions photoListActions) {
        super(context);
        mPhotoListEnum = photoListEnum;
        mResourceId = resourceId;
        mPhotoListActions = photoListActions;
        // The actions object must also implement PaginationManager or this cast throws
        // ClassCastException.
        mPaginationManager = (PaginationManager) photoListActions;
    }

    public ListSourceTypeEnum getmPhotoListEnum() {
        return mPhotoListEnum;
    }

    public void getPhotos(Context context) {
        // Only category, trending and search issue a request; any other type returns without
        // calling back, so the view keeps its first cursor.
        switch (mPhotoListEnum) {
            case category:
                getPhotosForCategoryAtPage(context);
                break;
            case trending:
                getTrendingPhotosAtPage(context);
                break;
            case search:
                getPhotosForSearchTermAtPage(context);
                break;
            default:
                break;
        }
    }

    public Cursor getPhotoCursor(Context context) {
        Cursor cursor;
        switch (getmPhotoListEnum()) {
            case category:
                cursor = photoCursorForCategory(context);
                break;
            case search:
                cursor = photoCursorForSearch(context);
                break;
            // Trending and every other type read the category cursor for mResourceId, matching
            // handlePhotoListResponseWithCategory, which stores trending pages under that id.
            default:
                cursor = photoCursorForCategory(context);
                break;
        }
        return cursor;
    }

    // ------------------------------------------
    // Retrieving Local Photos
    // ------------------------------------------

    private Cursor photoCursorForCategory(Context context) {
        return AppDAO.getInstance().getPhotoCursorForCategory(mResourceId, context);
    }

    private Cursor photoCursorForSearch(Context context) {
        return AppDAO.getInstance().getPhotosForSearchSession(context);
    }

    // ------------------------------------------
    // Retrieving Remote Photos
    // ------------------------------------------

    private void getPhotosForCategoryAtPage(Context context) {
        // This resource id stands for the most recent photos rather than a real category
        if (mResourceId == AppConstants.RECENT_CATEOGRY_ID) {
            // Recent photos come from their own endpoint but are handled and stored exactly like a
            // category page under the same id.
            mApiManager.getRecentPhotos(getmAccessToken(), currentPage, context, new JSONReturner() {
                @Override
                public void onSuccess(String JSON) {
                    // The parsed response may be null; handlePhotoListResponseWithCategory then
                    // does nothing.
                    PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(JSON);
                    handlePhotoListResponseWithCategory(photoListResponse, context);
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        } else {
            mApiManager.getPhotosForCategoryAtPage(getmAccessToken(), mResourceId, currentPage, context, new JSONReturner() {
                @Override
                public void onSuccess(String JSON) {
                    PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(JSON);
                    handlePhotoListResponseWithCategory(photoListResponse, context);
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }
    }

    private void getTrendingPhotosAtPage(Context context) {
        mApiManager.getTrendingPhotosAtPage(getmAccessToken(), currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String JSON) {
                PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(JSON);
                handlePhotoListResponseWithCategory(photoListResponse, context);
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    private void getPhotosForSearchTermAtPage(Context context) {
        // A fresh search (page 1, including pull-to-refresh) opens a new search session and keeps
        // its id in mResourceId, under which handlePhotoFeedResponseForSearch stores each page.
        if (currentPage == 1) {
            mResourceId = AppDAO.getInstance().setSearchSession(AppConstants.SEARCH_PHOTO_SESSION_ID, context);
        }
        JSONObject searchObj = JSONSerializer.serializePhotoSearch(mSearchTerm);
        SearchApiManager manager = new SearchApiManager();
        manager.searchForPhotos(getmAccessToken(), searchObj, currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(final String result) {
                PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(result);
                if (photoListResponse != null) {
                    handlePhotoFeedResponseForSearch(photoListResponse, context);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    // ------------------------------------------
    // Handling Remote Responses
    // ------------------------------------------

    private void handlePhotoFeedResponseForSearch(PhotoListResponse photoListResponse, Context context) {
        handlePaginationFromResponse(photoListResponse);

        // An empty search page only updates pagination: nothing is stored and the view is not told
        // to reload.
        if (photoListResponse.photos != null && photoListResponse.photos.size() != 0) {
            AppDAO.getInstance().setPhotosForSearch(photoListResponse.photos, mResourceId, context);
            mPhotoListActions.photosWereLoaded(photoListResponse.photos);
        }
    }

    private void handlePhotoListResponseWithCategory(PhotoListResponse photoListResponse, Context context) {
        if (photoListResponse != null) {
            handlePaginationFromResponse(photoListResponse);

            if (photoListResponse.photos != null && photoListResponse.photos.size() != 0) {
                // currentPage has already been moved by handlePaginationFromResponse, so the page
                // stored here is the server's next page number, e.g. page 1 with nextPage 2 is
                // stored with 2.
                AppDAO.getInstance().setPhotosWithCategory(photoListResponse.photos, mResourceId, currentPage, context);
                mPhotoListActions.photosWereLoaded(photoListResponse.photos);
            } else {
                // A null photo list is reported only here, because handlePaginationFromResponse
                // skips null lists; an empty list is reported by both.
                mPaginationManager.reachedLastPage();
            }
        }
    }

    private void handlePaginationFromResponse(PhotoListResponse photoListResponse) {
        // A page under 20 photos counts as the last one: 12 photos trigger reachedLastPage while
        // exactly 20 do not.
        if (photoListResponse.photos != null && (photoListResponse.photos.size() == 0 || photoListResponse.photos.size() < 20)) {
            mPaginationManager.reachedLastPage();
        }
        // The response must carry pagination data. currentPage becomes the server's next page, so
        // after page 1 with nextPage 2 the next scroll requests page 2.
        if (photoListResponse.mPagination.getNextPage() != currentPage) {
            currentPage = photoListResponse.mPagination.getNextPage();
        }
    }
}
