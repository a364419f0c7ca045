/*
 * Builds the Discover feed by starting four independent requests (task of the day, featured
 * content, trending photos page 1 and the next recent-photos page) that each store their part in
 * the shared mEndlessScrollObject and call one handler. That handler assembles the list only once
 * the response object reports itself ready, then passes it with currentPage to the view manager.
 * getRecentPhotos is also public for later pages, and each call advances currentPage before
 * requesting. Follow and unfollow send their request and only log the reply.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.UnTransformableJsonException;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Database.AppDAO;
import com.brivovio.Featured.FeaturedDiscoverApiManager;
import com.brivovio.Models.DiscoverEndlessScrollObj;
import com.brivovio.Models.DiscoverEndlessScrollResponse;
import com.brivovio.Models.FeaturedDiscoverResponse;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.PhotoTaskListing.PhotoTaskListingApiManager;
import com.brivovio.TaskOverview.TaskOverviewApiManager;
import com.brivovio.UserProfile.UserApiManager;

import java.util.ArrayList;

public class DiscoverEndlessScrollPresenter extends ODTPresenter {


    /**
     * Receives each assembled feed list; set once in the constructor.
     */
    private DiscoverEndlessViewManager mDiscoverEndlessViewManager;
    private FeaturedDiscoverApiManager mFeaturedDiscoverApiManager = new FeaturedDiscoverApiManager();
    private TaskOverviewApiManager mTaskApiManager = new TaskOverviewApiManager();
    private PhotoTaskListingApiManager mPhotoApiManager = new PhotoTaskListingApiManager();
    private UserApiManager mUserApiManager = new UserApiManager();
    /**
     * Collects the parts of one initial load; the callbacks read this field when they run, so they
     * write into whichever object is current at that moment.
     */
    private DiscoverEndlessScrollResponse mEndlessScrollObject;
    /**
     * Task of the day from the latest successful fetch; also stored in mEndlessScrollObject.
     */
    public Task mDOD;
    public DiscoverEndlessScrollPresenter(DiscoverEndlessViewManager discoverEndlessViewManager, Context context) {
        super(context);
        currentPage = 0;
        mDiscoverEndlessViewManager = discoverEndlessViewManager;
    }


    /**
     * Replaces the response object, then starts all four requests without waiting on any of them,
     * so the order in which they arrive does not matter.
     */
    public void getInitialDiscoverData(final Context context) {

        // The recent photos start again from page 1.
        currentPage = 0;
        mEndlessScrollObject = new DiscoverEndlessScrollResponse();
        final DiscoverEndlessResponseHandler responseHandler = new DiscoverEndlessResponseHandler() {
            @Override
            public void responseReceived() {
                // Every arriving part calls this handler, so the list is built only on the call
                // that finds all parts present, and any later call after that rebuilds and resends
                // it.
                if(mEndlessScrollObject.isReady()) {
                    ArrayList<DiscoverEndlessScrollObj> scrollObjs = new ArrayList<DiscoverEndlessScrollObj>();
                    scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmDOD()));
                    // Trending photos are interleaved with the featured users and featured tasks rows
                    int count = 0;
                    if(mEndlessScrollObject.getmTrendingPhotos() != null ) {
                        // Ends with count at 8 however many photos exist, which is where the
                        // second loop picks up.
                        for (; count <= 7 ; count++) {
                            if (mEndlessScrollObject.getmTrendingPhotos() != null && count < mEndlessScrollObject.getmTrendingPhotos().size())
                                scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmTrendingPhotos().get(count), true));
                        }
                    }
                    // The users row is left out when featured content or its user array is
                    // missing.
                    if(mEndlessScrollObject.getmFeaturedDiscoverResponse() != null && mEndlessScrollObject.getmFeaturedDiscoverResponse().getmUsers() != null)
                    scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmFeaturedDiscoverResponse().getmUsers()));
                    if(mEndlessScrollObject.getmTrendingPhotos() != null ) {
                        // Resumes at index 8 and ends with count at 16.
                        for (; count <= 15; count++) {
                            if (mEndlessScrollObject.getmTrendingPhotos() != null && count < mEndlessScrollObject.getmTrendingPhotos().size())
                                scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmTrendingPhotos().get(count), true));
                        }
                    }
                    if(mEndlessScrollObject.getmFeaturedDiscoverResponse() != null && mEndlessScrollObject.getmFeaturedDiscoverResponse().getmTasks() != null)
                    scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmFeaturedDiscoverResponse().getmTasks()));
                    if(mEndlessScrollObject.getmTrendingPhotos() != null ) {
                        // Adds every trending photo from index 16 on, so no trending photo is
                        // dropped when there are more than 16.
                        for (; count < mEndlessScrollObject.getmTrendingPhotos().size(); count++) {
                            if (count < mEndlessScrollObject.getmTrendingPhotos().size())
                                scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmTrendingPhotos().get(count), true));
                        }
                    }
                    // The featured photos go in as a single row object holding the whole list.
                    if(mEndlessScrollObject.getmFeaturedPhotos() != null)
                    scrollObjs.add(new DiscoverEndlessScrollObj(mEndlessScrollObject.getmFeaturedPhotos(), false));
                    if(mEndlessScrollObject.getmRecentPhotos() != null)
                    for(Photo photo : mEndlessScrollObject.getmRecentPhotos()) {
                        scrollObjs.add(new DiscoverEndlessScrollObj(photo, false));
                    }
                    // A loading entry always closes the list, after the recent photos.
                    scrollObjs.add(DiscoverEndlessScrollObj.LoadingObject());
                    mDiscoverEndlessViewManager.updateViewWithDiscoverObject(scrollObjs, currentPage);
                }
            }
        };


        // Reuses the same handler for all four requests so each one can trigger the readiness
        // check.
        getDOD(responseHandler, context);
        getFeaturedContent(responseHandler, context);
        getTrendingPhotos(responseHandler, context);
        getRecentPhotos(context, new RecentPhotoReturn() {
            @Override
            public void returnPhotoList(PhotoListResponse photoListResponse) {
                // Used for the first page only; later pages go to other RecentPhotoReturn
                // callbacks and bypass the feed handler.
                mEndlessScrollObject.setmRecentPhotos(photoListResponse.photos);
                responseHandler.responseReceived();
            }
        });

    }


    private void getDOD(final DiscoverEndlessResponseHandler responseHandler, final Context context) {
        // A parsed task both sets the public mDOD and fills its slot; a null parse result leaves
        // both unchanged and does not call the handler.
        mTaskApiManager.getTaskOfTheDay(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Task task = mJSONTransformer.taskFromJSONString(responseString);
                if (task != null) {
                    mDOD = task;
                    mEndlessScrollObject.setmDOD(task);
                    responseHandler.responseReceived();
                }
            }

            @Override
            public void onFailure(String failResponse) {

            }
        });
    }

    /**
     * Callback that hands a parsed recent-photos page to whoever requested it.
     */
    public interface RecentPhotoReturn {
        void returnPhotoList(PhotoListResponse photoListResponse);
    }

    public void getRecentPhotos(final Context context, final RecentPhotoReturn photoReturn) {
        // Incremented before the request, so after the reset to 0 the first call asks for page 1
        // and the next for page 2.
        currentPage++;
        mPhotoApiManager.getRecentPhotos(getmAccessToken(), currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                final PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(responseString);
                // The caller gets the list before it is cached.
                photoReturn.returnPhotoList(photoListResponse);
                // Recent photos are cached under their own category id
                AppDAO.getInstance().setPhotosWithCategory(photoListResponse.photos, AppConstants.RECENT_CATEOGRY_ID, currentPage, context);
            }

            @Override
            public void onFailure(String failResponse) {

            }
        });
    }


    private void getTrendingPhotos(final DiscoverEndlessResponseHandler responseHandler, final Context context) {
        // Always asks for page 1 of trending, independent of currentPage.
        mPhotoApiManager.getTrendingPhotosAtPage(getmAccessToken(), 1, context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                final PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(responseString);
                mEndlessScrollObject.setmTrendingPhotos(photoListResponse.photos);
                // Caches the trending photos under their own category, passing currentPage as the
                // page.
                AppDAO.getInstance().setPhotosWithCategory(photoListResponse.photos, AppConstants.TRENDING_CATEGORY_ID, currentPage, context);
                responseHandler.responseReceived();

            }

            @Override
            public void onFailure(String failResponse) {

            }
        });



    }

    /**
     * Runs two chains side by side: featured items followed by a nested users-data request, and a
     * separate featured-photos request; each chain fills its own slot.
     */
    private void getFeaturedContent(final DiscoverEndlessResponseHandler responseHandler, final Context context) {
        mFeaturedDiscoverApiManager.getFeaturedItems(getmAccessToken(), context, new JSONReturner() {

            @Override
            public void onSuccess(String responseString) {

                final FeaturedDiscoverResponse featuredDiscoverResponse = mJSONTransformer.featuredDiscoverFromJSONString(responseString);
                if (featuredDiscoverResponse == null) return;
                // Users data is fetched only after the featured items parse, because the merge
                // below needs both.
                mFeaturedDiscoverApiManager.getFeaturedUsersData(getmAccessToken(), context, new JSONReturner() {
                    @Override
                    public void onSuccess(String responseString) {
                        try {
                            // Copy the follow state of each featured user from the users data
                            User[] featuredUsers = mJSONTransformer.featuredUsersFromJSON(responseString);
                            // Matches each featured user to the users data by id; a user with no
                            // match keeps its follow state, and when ids repeat in featuredUsers
                            // the last match wins.
                            for (User user : featuredDiscoverResponse.getmUsers()) {
                                for (User updatedUser : featuredUsers) {
                                    if (user.getId() == updatedUser.getId()) {
                                        user.setFollowingThem(updatedUser.getFollowingThem());
                                    }
                                }
                            }

                            // The featured response is stored only after the merge, so the view
                            // never sees follow states from before it.
                            mEndlessScrollObject.setmFeaturedDiscoverResponse(featuredDiscoverResponse);
                            responseHandler.responseReceived();

                        } catch (UnTransformableJsonException e) {
                            // On a transform failure the featured response is never stored and the
                            // handler is not called for this part.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String failResponse) {

                    }
                });

            }
            @Override
            public void onFailure(String failResponse) {

            }
        });

        mFeaturedDiscoverApiManager.getFeaturedPhotosData(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                final PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(responseString);
                if (photoListResponse != null) {
                    mEndlessScrollObject.setmFeaturedPhotos(photoListResponse.photos);
                    // Featured photos are cached as page 0 of the featured type.
                    AppDAO.getInstance().setPhotos(photoListResponse.photos, 0, PhotoTypes.featured, context);
                    responseHandler.responseReceived();
                }
            }

            @Override
            public void onFailure(String failResponse) {

            }
        });


    }


    /**
     * Only logs the reply; the User object's follow flag is not changed here.
     */
    public void unFollowUser(User user, Context context) {
        mUserApiManager.unFollowUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Log.d("UN FOLLOW RESPONSE", responseString);
            }

            @Override
            public void onFailure(String failResponse) {

            }
        });


    }

    /**
     * Only logs the reply; the User object's follow flag is not changed here.
     */
    public void followUser(User user, Context context) {
        mUserApiManager.followUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Log.d("FOLLOWED USER", responseString);
            }

            @Override
            public void onFailure(String failResponse) {

            }
        });


    }

}
