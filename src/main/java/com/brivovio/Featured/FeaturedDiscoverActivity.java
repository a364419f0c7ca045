/*
 * Shows a portrait-only, two-column staggered grid of featured users, photos and tasks. onCreate
 * asks FeaturedDiscoverPresenter for the items, and the presenter answers through
 * featuredItemsForAdapter, which hides the progress bar and hands the list to the adapter on the
 * UI thread. Taps on cells come back through the selection-handler methods. These open a user
 * profile, a featured photo listing or a task overview, or they set the user's following flag and
 * ask the presenter to follow or unfollow.
 */
package com.brivovio.Featured;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.FeaturedItem;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.FeaturedDiscoverItemDecoration;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.UserProfile.UserProfileActivity;

import java.util.ArrayList;

public class FeaturedDiscoverActivity extends NavBackActivity implements FeaturedItemsStatus, FeaturedDiscoverSelectionHandler {
    private FeaturedDiscoverPresenter mPresenter;
    private FeaturedDiscoverAdapter mAdapter;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_featured_discover);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        registerAnalyticsView("A-Discover");
        setBackArrow("Discover", toolbar);

        // The presenter gets this activity as its FeaturedItemsStatus, so the loaded items come
        // back to featuredItemsForAdapter.
        mPresenter = new FeaturedDiscoverPresenter(this);
        mPresenter.getFeaturedItems(this);
        // featuredItemsForAdapter reads both mProgressBar and mAdapter, which are assigned after
        // the request has been started.
        mProgressBar = (ProgressBar) findViewById(R.id.featuredDiscoverProgressBar);

        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.featuredDiscoverRecyclerView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mAdapter = new FeaturedDiscoverAdapter(this, displayMetrics);
        // There are two columns. User and task cells are widened to both columns by setFullSpan in
        // FeaturedDiscoverCellViewModel, and photo cells take one column each.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items around later to fill gaps
        // left by cells of uneven height.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FeaturedDiscoverItemDecoration(10));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The list arrives from the presenter, possibly off the main thread, so every view change is
     * posted with runOnUiThread.
     */
    @Override
    public void featuredItemsForAdapter(final ArrayList<FeaturedItem> featuredItems) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // The adapter's list reference is replaced, not merged, and notifyDataSetChanged
                // then rebinds every cell.
                mAdapter.featuredItems = featuredItems;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void didSelectUser(User user) {
        Intent intent = new Intent(FeaturedDiscoverActivity.this, UserProfileActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void didSelectPhoto(Photo photo) {
        Intent intent = new Intent(FeaturedDiscoverActivity.this, PhotoLinearListActivity.class);
        // The listing receives the featured-photos query plus the tapped photo's id, so it shows
        // the whole featured set and knows which photo was chosen.
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, QueryStringBuilder.queryStringForFeaturedPhotos());
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectTask(Task task) {
        Intent taskOverViewIntent = new Intent(FeaturedDiscoverActivity.this, TaskOverviewActivity.class);
        taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
        startActivity(taskOverViewIntent);
    }

    /**
     * The flag is set before the presenter call because bindUser rebinds the row right after this
     * returns and picks the icon and next action from this flag.
     */
    @Override
    public void didFollowUser(User user) {
        user.setFollowingThem(true);
        mPresenter.followUser(user, this);
    }

    @Override
    public void didUnFollowUser(User user) {
        user.setFollowingThem(false);
        mPresenter.unFollowUser(user, this);
    }
}
