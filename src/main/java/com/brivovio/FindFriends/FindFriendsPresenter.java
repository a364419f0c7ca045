/*
 * Supplies walkthrough content and follow actions for the find-friends screen. getSuggestedPeople
 * reads the bundled walkthrough asset first and falls back to the server only when the asset
 * cannot be opened or read. Both paths parse the same shape and hand the users and one task to the
 * WalkThroughManager. The asset path calls back synchronously on the caller's thread. Follow and
 * unfollow send one request each.
 */
package com.brivovio.FindFriends;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Models.FeaturedApiResponse;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.Signup.WalkThroughManager;
import com.brivovio.UserProfile.UserApiManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FindFriendsPresenter extends ODTPresenter {

    private UserApiManager mUserApiManager = new UserApiManager();

    public FindFriendsPresenter(Context context) {
        super(context);
    }

    public void getSuggestedPeople(WalkThroughManager walkthroughManager, Context context) {
        try {
            // open throws FileNotFoundException when the asset is absent, which sends control to
            // the server fallback.
            InputStream inputStream = context.getAssets().open("walkthrough_seed.json");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                // readLine drops line breaks. Outside string values they are only whitespace in
                // JSON, and JSON strings cannot hold a raw one, so the joined text parses the
                // same.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();

                FeaturedApiResponse response = mJSONTransformer.getFeaturedContentFromWalkthrough(stringBuilder.toString());
                if (response.featuredUsers != null) {
                    walkthroughManager.usersReturnedForWalkThrough(response.featuredUsers);
                }
                if (response.featuredTasks != null) {
                    // Index 1 is the second task, so featuredTasks needs at least two entries
                    // here.
                    walkthroughManager.taskReturnedForWalkThrough(response.featuredTasks[1]);
                }

            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
            // When the asset is missing or unreadable, the same data is requested from the server
            // instead.
            fetchWalkthroughFromServer(walkthroughManager);
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
            fetchWalkthroughFromServer(walkthroughManager);
        }
    }

    private void fetchWalkthroughFromServer(final WalkThroughManager walkthroughManager) {
        FindFriendsApiManager findFriendsApiManager = new FindFriendsApiManager();
        // The WalkThroughManager is cast to Context, so it must be one, as FindFriendsActivity is.
        findFriendsApiManager.getSuggestedPeople(getmAccessToken(), (Context) walkthroughManager, new JSONReturner() {
            @Override
            public void onSuccess(String response) {
                FeaturedApiResponse featuredApiResponse = mJSONTransformer.getFeaturedContentFromWalkthrough(response);
                if (featuredApiResponse.featuredUsers != null) {
                    walkthroughManager.usersReturnedForWalkThrough(featuredApiResponse.featuredUsers);
                }
                if (featuredApiResponse.featuredTasks != null) {
                    // This uses the same index 1 as the asset path, so both sources deliver the
                    // task at the same position.
                    walkthroughManager.taskReturnedForWalkThrough(featuredApiResponse.featuredTasks[1]);
                }
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }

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
     * The outcome is ignored entirely; the user's follow flag is left to the caller.
     */
    public void followUser(User user, Context context) {
        mUserApiManager.followUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String response) {

            }
        });
    }
}
