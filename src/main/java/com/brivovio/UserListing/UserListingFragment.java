/*
 * Shows a paged list of users whose kind comes from the fragment arguments. The listing state,
 * resource id and search term configure a UserListingPresenter, which is asked for the first page
 * at once and for another each time the list is scrolled to the bottom. Presenter callbacks move
 * onto the UI thread before they touch the adapter, and the last-page callback removes the
 * adapter's loading row. Follow toggles update the user's flag before calling the presenter, and a
 * row tap opens that user's profile.
 */
package com.brivovio.UserListing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.UserProfile.UserListingStates;
import com.brivovio.UserProfile.UserProfileActivity;

import java.util.ArrayList;

public class UserListingFragment extends Fragment implements UserListingDataHandler, UserSelectionManager, PaginationManager {

    private UserListingPresenter mPresenter;
    private UserListingAdapter mAdapter;

    public static final String INTENT_USER_LISTING_STATE = "userListingState";
    public static final String INTENT_RESOURCE_ID = "userId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_listing2,container, false);

        Bundle bundle = getArguments();
        // Without arguments only the empty layout is returned; no presenter or list is set up.
        if (bundle != null) {
            // The state string must name a UserListingStates constant; any other value, or none,
            // makes valueOf throw.
            UserListingStates listingState = UserListingStates.valueOf(bundle.getString(INTENT_USER_LISTING_STATE));
            mPresenter =  new UserListingPresenter(getContext(), this, listingState);
            setAnalyticsFromSource(listingState);
            // Bundle.getInt gives 0 when no resource id was passed.
            mPresenter.setResourceId(bundle.getInt(INTENT_RESOURCE_ID));
            mPresenter.mSearchTerm = bundle.getString("searchTerm");
            mPresenter.getUsers(getContext());
            setUpRecyclerView(v);
        }
        return v;
    }

    private void setAnalyticsFromSource(UserListingStates listingState) {
        String sourceString = "";
        switch (listingState) {
            case followers:
                sourceString = "A-Followers Listing";
                break;
            case followings:
                sourceString = "A-Followings Listing";
                break;
            case search:
                sourceString = "A-User Search";
                break;
            case likedListing:
                sourceString = "A-User Like Listing";
        }
        ((ODTActivity)getActivity()).registerAnalyticsView(sourceString);
    }

    private void setUpRecyclerView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.userListingRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new UserListingAdapter(this,getContext());
        recyclerView.setAdapter(mAdapter);
        // Each arrival at the bottom asks the presenter for users again; reachedLastPage is what
        // removes the loading row once no more pages remain.
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                mPresenter.getUsers(getContext());
            }
        });
    }

    /**
     * After the fragment is detached getActivity returns null, and the update is dropped instead
     * of run.
     */
    private void runOnMainUIThread(Runnable runnable){
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.runOnUiThread(runnable);
        }
    }

    @Override
    public void usersReturnedFromApi(final ArrayList<User> users) {
        runOnMainUIThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setmUsers(users);
            }
        });
    }

    @Override
    public void unfollowUser(User user) {
        // The flag is changed before the request so that a later rebind of the row shows the new
        // state.
        user.setFollowingThem(false);
        mPresenter.unFollowUser(user, getContext());
    }

    @Override
    public void followUser(User user) {
        user.setFollowingThem(true);
        mPresenter.followUser(user, getContext());
    }

    @Override
    public void didSelectUser(User user) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void reachedLastPage() {
        runOnMainUIThread(new Runnable() {
            @Override
            public void run() {
                // Dropping canLoadMore shrinks the item count by one, removing the loading row.
                mAdapter.canLoadMore = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void returnTitleForActionBar(String title) {
        // Titles are applied only when hosted by UserListingActivity, whose public toolbar
        // receives them; other hosts ignore them.
        if (getActivity() instanceof UserListingActivity) {
            UserListingActivity parentActivity = (UserListingActivity) getActivity();
            parentActivity.setBackArrow(title, parentActivity.toolbar);
        }
    }

    @Override
    public void returnUsersFromSearch(final ArrayList<User> users) {
        runOnMainUIThread(new Runnable() {
            @Override
            public void run() {
                // Search results replace the whole list, so every row is reloaded whatever the
                // size before replacement.
                mAdapter.mUsers = users;
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
