/*
 * Shows one featured user as a profile header followed by that user's tasks. onCreate asks the
 * presenter for the featured user. When the user arrives, userDidReturnFromApi shows it at once
 * and starts two more requests, one for full details and one for the first page of tasks. Each
 * result comes back through a FeaturedUserHandler callback, which posts to the UI thread before it
 * touches the adapter. Header taps arrive through UserProfileStatusManager; they open listings or
 * send follow changes through the presenter.
 */
package com.brivovio.Discover.FeaturedUser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.SpacesItemDecoration;
import com.brivovio.TaskListing.TaskListFragment;
import com.brivovio.TaskListing.TaskListingActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.UserListing.UserListingActivity;
import com.brivovio.UserProfile.UserListingStates;
import com.brivovio.UserProfile.UserProfileStatusManager;

import java.util.ArrayList;

public class FeaturedUserActivity extends NavBackActivity implements FeaturedUserHandler, UserProfileStatusManager {

    /**
     * The presenter and the adapter both cast this activity to their handler interfaces, so it
     * must keep implementing FeaturedUserHandler and UserProfileStatusManager.
     */
    private FeaturedUserPresenter mPresenter;
    private FeaturedUserAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_featured_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBackArrow("Featured User", toolbar);

        mPresenter = new FeaturedUserPresenter(FeaturedUserActivity.this);
        // mAdapter is assigned only in setUpRecyclerView below, and every result callback uses it,
        // so a result must not be delivered before that call.
        mPresenter.getFeaturedUser(this);
        setUpRecyclerView();
    }


    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.featuredUserRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        mAdapter = new FeaturedUserAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void userDidReturnFromApi(final User user) {
        // getInfoForUser resets the presenter's currentPage to 1, and getUserTasks reads it.
        // Calling them in this order makes the task request start at page 1.
        mPresenter.getInfoForUser(user, this);
        mPresenter.getUserTasks(user, this);
        // Adapter changes are posted to the UI thread because RecyclerView and its views may only
        // be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setmUser(user);
            }
        });

    }

    @Override
    public void userDidReturnWithDetails(final User user) {
        Log.d("USER DETAILS", user.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The detailed user replaces the basic one shown earlier; setmUser refreshes only
                // the header row.
                mAdapter.setmUser(user);
            }
        });
    }

    @Override
    public void featuredTaskSelected(Task task) {
        Intent taskOverViewIntent = new Intent(this, TaskOverviewActivity.class);
        // The task travels as an intent extra under the key TaskOverviewActivity reads.
        taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
        startActivity(taskOverViewIntent);
    }

    @Override
    public void userReturnedFromApi(User user) {

    }

    @Override
    public void didSelectFollowings(User user) {
        //Load up followings listing passing in this user's id as the resource id
        Intent intent = new Intent(this, UserListingActivity.class);
        // The listing gets its state by enum name plus this user's id under "userId". Both keys
        // must match what UserListingActivity reads.
        intent.putExtra("userListingState", UserListingStates.followings.name());
        intent.putExtra("userId", user.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectFollowers(User user) {
        //Load up followers listing passing in this user's id as the resource id
        Intent intent = new Intent(this, UserListingActivity.class);
        intent.putExtra("userListingState", UserListingStates.followers.name());
        intent.putExtra("userId", user.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectCompletedTasks(User user) {
        //load up task listing passing in this user's id as the resource id
        Intent intent = new Intent(this, TaskListingActivity.class);
        // The user's id together with the userProfile source type tells TaskListingActivity whose
        // tasks to list.
        intent.putExtra(TaskListFragment.TASK_LIST_RESOURCE_ID, user.getId());
        intent.putExtra(AppConstants.INTENT_LIST_RESOURCE_TYPE, ListSourceTypeEnum.userProfile.name());
        startActivity(intent);
    }

    @Override
    public void didSelectFollowUser(User user) {
        // Follow and unfollow only call the presenter, passing this activity as the context.
        mPresenter.followUser(user, this);
    }

    @Override
    public void didSelectUnFollowUser(User user) {
        mPresenter.unFollowUser(user, this);
    }

    @Override
    public void tasksReturnedForUser(final User user, final ArrayList<Task> tasks) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setmTasks replaces the whole list, so each response shows only its own tasks and
                // no pages are added together.
                mAdapter.setmTasks(tasks);
            }
        });
    }

    @Override
    public void photosLoadedForUser(User user) {

    }

    @Override
    public void didSelectEditButton(User user, View view) {

    }

    @Override
    public void photoWasSelected(Photo photo) {

    }
}
