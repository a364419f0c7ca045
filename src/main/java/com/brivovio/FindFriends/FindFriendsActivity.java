/*
 * Onboarding screen that shows suggested users in a list and follows all of them by default.
 * onCreate builds the list and the next button, then asks FindFriendsPresenter for suggestions.
 * The presenter calls back through WalkThroughManager with the users and a featured task. Row
 * toggles and the select-all header come back through UserSelectionManager, which sets the user's
 * flag and sends a follow or unfollow request. The next button opens the featured task if one has
 * arrived, otherwise the main tabs, and then closes this screen.
 */
package com.brivovio.FindFriends;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.Signup.WalkThroughManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.UserListing.UserSelectionManager;

public class FindFriendsActivity extends ODTActivity implements UserSelectionManager, WalkThroughManager {

    private FindFriendsPresenter mPresenter;
    private SuggestedFriendsAdapter mAdapter;

    // Walkthrough properties
    private Task mFeaturedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_find_friends);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.find_friends_onboarding_toolbar);
        setSupportActionBar(myToolbar);
        registerAnalyticsView("A-Find Friends");
        // The adapter must exist before the presenter runs. Suggestions read from the bundled
        // asset arrive synchronously inside getSuggestedPeople and go straight to mAdapter.
        setUpRecyclerView();
        setUpNextButton();

        mPresenter = new FindFriendsPresenter(this);
        // This activity is passed both as the WalkThroughManager and as the Context.
        mPresenter.getSuggestedPeople(this, this);
    }

    private void setUpNextButton() {
        final Button nextButton = (Button) findViewById(R.id.toolbarNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot start a second screen.
                nextButton.setEnabled(false);
                // This is null when no task has been delivered yet, and then the walkthrough skips
                // the task overview.
                if (mFeaturedTask != null) {
                    Intent taskOverViewIntent = new Intent(FindFriendsActivity.this, TaskOverviewActivity.class);
                    taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, mFeaturedTask);
                    taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_FROM_WALKTHROUGH, true);
                    startActivity(taskOverViewIntent);
                } else {
                    Intent mainTabControllerIntent = new Intent(FindFriendsActivity.this, TabViewPageControllerActivity.class);
                    startActivity(mainTabControllerIntent);
                }
                finish();
            }
        });
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.findFriendsSuggestedRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new SuggestedFriendsAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void didSelectUser(User user) {
        
    }

    @Override
    public void followUser(User user) {
        // The flag is set before the request and is not reverted if the request fails.
        user.setFollowingThem(true);
        mPresenter.followUser(user, this);
    }

    @Override
    public void unfollowUser(User user) {
        user.setFollowingThem(false);
        mPresenter.unFollowUser(user, this);
    }

    @Override
    public void usersReturnedForWalkThrough(final User[] users) {
        // Adapter changes must run on the main thread. runOnUiThread runs at once when already
        // there and posts otherwise, which covers a callback that comes from a network thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setmUsers(users);
                mAdapter.notifyDataSetChanged();
                // Follow all suggested users by default
                for (User user : users) {
                    mPresenter.followUser(user, FindFriendsActivity.this);
                    user.setFollowingThem(true);
                }
            }
        });
    }

    @Override
    public void taskReturnedForWalkThrough(Task task) {
        // The task is kept only for the next button; a task that arrives after the tap is not
        // used.
        mFeaturedTask = task;
    }
}
