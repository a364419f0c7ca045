/*
 * Builds the featured discover list and keeps related data in the local store. getFeaturedItems
 * starts two independent requests. The first fetches featured tasks, photos and users, interleaves
 * them into one list, stores it and hands it to the FeaturedItemsStatus listener. It then fetches
 * follow data and, on success, delivers the list a second time with follow flags filled in. The
 * second request stores featured photos. The listener is the Context given to the constructor, so
 * it can receive two deliveries per call. followUser and unFollowUser send one request each and
 * only log on success.
 */
package com.brivovio.Featured;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.UnTransformableJsonException;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.FeaturedDiscoverResponse;
import com.brivovio.Models.FeaturedItem;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.UserProfile.UserApiManager;

import java.util.ArrayList;

public class FeaturedDiscoverPresenter extends ODTPresenter {

    /**
     * The constructor's Context, cast; it receives every list this class builds.
     */
    private FeaturedItemsStatus featuredItemsStatus;
    private UserApiManager mUserApiManager = new UserApiManager();
    private FeaturedDiscoverApiManager mFeaturedDiscoverApiManager = new FeaturedDiscoverApiManager();

    public FeaturedDiscoverPresenter(Context context) {
        super(context);
        // The Context must implement FeaturedItemsStatus, or this cast throws ClassCastException.
        featuredItemsStatus = (FeaturedItemsStatus) context;     
    }

    public void getFeaturedItems(final Context context) {
        mFeaturedDiscoverApiManager.getFeaturedItems(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String response) {
                // mJSONTransformer comes from ODTPresenter. A null result ends the callback with
                // nothing delivered and no follow-data request.
                final FeaturedDiscoverResponse featuredDiscoverResponse = mJSONTransformer.featuredDiscoverFromJSONString(response);
                if (featuredDiscoverResponse != null) {
                    // This is the first delivery. The list is built and shown before follow states
                    // are known, so the screen does not wait on the second request.
                    handleFeaturedDiscoverResponse(featuredDiscoverResponse, context);
                } else {
                    // Without a response there are no users to update.
                    return;
                }
                // Update the follow state of the featured users.
                mFeaturedDiscoverApiManager.getFeaturedUsersData(getmAccessToken(), context, new JSONReturner() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The nested loop gives each featured user the follow flag of every
                            // followed entry with the same id, so with duplicate ids the last
                            // match wins. Featured users with no match keep the flag they arrived
                            // with.
                            User[] usersFollowing = mJSONTransformer.featuredUsersFromJSON(result);
                            for (User featuredUser : featuredDiscoverResponse.getmUsers()) {
                                for (User followedUser : usersFollowing) {
                                    if (featuredUser.getId() == followedUser.getId()) {
                                        featuredUser.setFollowingThem(followedUser.getFollowingThem());
                                    }
                                }
                            }
                            // The whole interleaved list is rebuilt from the same response, so the
                            // store and the listener get a fresh list holding the updated users.
                            handleFeaturedDiscoverResponse(featuredDiscoverResponse, context);
                        } catch (UnTransformableJsonException e) {
                            // On unparseable follow data only the trace is printed, and the first
                            // delivery stands.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        // The list stays as built above, without follow states.
                    }
                });
            }
            
            // A failed featured request delivers nothing and starts no follow-data request.
            @Override
            public void onFailure(String response) {

            }
        });
        // This request starts right after the first one without waiting for it, so the two
        // callbacks may arrive in either order; neither depends on the other.
        mFeaturedDiscoverApiManager.getFeaturedPhotosData(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String response) {
                PhotoListResponse listResponse = mJSONTransformer.photosWithPaginationFromJSONString(response);
                if(listResponse != null) {
                    // Photos go to the store under the featured type, with 0 passed as the second
                    // argument; a null parse result stores nothing.
                    AppDAO.getInstance().setPhotos(listResponse.photos,0, PhotoTypes.featured, context);
                }
            }

            @Override
            public void onFailure(String errorResponse) {

            }
        });
    }

    /**
     * Interleaves the items into repeating blocks of 9: positions 0–1 are tasks, 2–5 photos and
     * 6–8 users. After position 23 every slot is a user. For 27 items this takes 6 tasks, 12
     * photos and 9 users. A slot whose array has run out takes a photo or user in its place, or a
     * task when both of those have run out, so every item is placed once.
     */
    private void handleFeaturedDiscoverResponse(FeaturedDiscoverResponse featuredDiscoverResponse, Context context) {
        ArrayList<FeaturedItem> featuredItems = new ArrayList<>();
        int userIndex = 0;
        int taskIndex = 0;
        int photoIndex = 0;
        // The bound is the total of all three arrays, so one item is made per element. Trace: 2
        // tasks, 1 photo and 5 users give task, task, photo, then users at slots 3 to 7, because
        // slot 3 wants a photo and none is left.
        for (int i = 0; i < (featuredDiscoverResponse.getmPhotos().length + featuredDiscoverResponse.getmTasks().length + featuredDiscoverResponse.getmUsers().length); i++) {
            // 0, 1, 9, 10, 18, 19 == Task
            // 2 - 5, 11 - 14, 20 - 23 == Photo
            // else user
            FeaturedItem featuredItem = new FeaturedItem();
            // Both flags are read before the task test, so the task branch can also claim a slot
            // once photos and users are used up. For example, 3 tasks, 2 photos and no users give
            // task, task, photo, photo, task.
            boolean photosLeft = photoIndex < featuredDiscoverResponse.getmPhotos().length;
            boolean usersLeft = userIndex < featuredDiscoverResponse.getmUsers().length;
            if (taskIndex < featuredDiscoverResponse.getmTasks().length && (i <= 1 ||
                    (i > 8 && i <= 10) ||
                    (i >= 18 && i <= 19) || (!photosLeft && !usersLeft))) {
                featuredItem.setTask(featuredDiscoverResponse.getmTasks()[taskIndex]);
                taskIndex++;
            } else if (photosLeft && ((i >= 2 && i <= 5) ||
                    (i >= 11 && i <= 14) ||
                    (i >= 20 && i <= 23) || !usersLeft)) {
                featuredItem.setPhoto(featuredDiscoverResponse.getmPhotos()[photoIndex]);
                photoIndex++;
            } else {
                featuredItem.setUser(featuredDiscoverResponse.getmUsers()[userIndex]);
                userIndex++;
            }
            featuredItems.add(featuredItem);
        }
        // The list is stored before the listener is told, so a listener that reads the store sees
        // this list.
        AppDAO.getInstance().setFeaturedItems(featuredItems, context);
        featuredItemsStatus.featuredItemsForAdapter(featuredItems);
    }

    /**
     * Only the request is sent. The user's own follow flag is left to the caller, and a failure is
     * ignored.
     */
    public void unFollowUser(User user, Context context) {
        mUserApiManager.unFollowUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String response) {
                Log.d("UN FOLLOW RESPONSE", response);
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }
    
    /**
     * Mirrors unFollowUser: success is only logged and failure is ignored.
     */
    public void followUser(User user, Context context) {
        mUserApiManager.followUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String response) {
                Log.d("FOLLOWED USER", response);
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }
}
