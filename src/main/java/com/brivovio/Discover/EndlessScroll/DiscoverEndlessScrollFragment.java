/*
 * Hosts the Discover endless grid and connects its presenter, its adapter and the screens it
 * opens. On creation it asks DiscoverEndlessScrollPresenter for the first data and builds the
 * RecyclerView. The presenter answers through updateViewWithDiscoverObject, and reaching the
 * bottom of the grid requests more recent photos, which go in before the loading cell. As the
 * adapter's selection handler it turns taps into follow requests or activity launches.
 * Pull-to-refresh, and a resume after the app was backgrounded, both restart loading; adapter
 * updates are posted to the UI thread and dropped once the fragment has no activity.
 */
package com.brivovio.Discover.EndlessScroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.DiscoverEndlessScrollObj;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.ODTApp;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.ODTStaggeredGridLayoutManager;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.UserProfileItemDecoration;
import com.brivovio.Search.SearchActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.Tasks.PhotoPreviewActivity;
import com.brivovio.UserProfile.UserProfileActivity;

import java.util.ArrayList;

public class DiscoverEndlessScrollFragment extends Fragment implements DiscoverEndlessViewManager, DiscoverEndlessSelectionHandler{

    private DiscoverEndlessScrollPresenter mPresenter;
    private DiscoverEndlessScrollAdapter mAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * True between onCreateView and the first onResume after it, so that resume does not repeat
     * the fetch onCreateView already started.
     */
    private Boolean isFromOnCreate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_discover_endless_scroll, container, false);
        isFromOnCreate = true;

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.endlessScrollSwipeLayout);
        mPresenter = new DiscoverEndlessScrollPresenter(this, getContext());
        mPresenter.getInitialDiscoverData(getContext());
        setUpRecyclerView(view);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resets the presenter's page counter before reloading; the refresh spinner is
                // stopped in updateViewWithDiscoverObject when data comes back.
                mPresenter.currentPage = 0;
                mPresenter.getInitialDiscoverData(getContext());
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads only when the application has flagged that it went to the background and this is
        // not the resume that directly follows onCreateView.
        if (((ODTApp)getActivity().getApplication()).wasBackgrounded && !isFromOnCreate)
        {
            // Scrolls back to the top before reloading; the shared flag on the application object
            // is then cleared so later resumes do not reload again.
            recyclerView.smoothScrollToPosition(0);
            mPresenter.getInitialDiscoverData(getContext());
            ((ODTApp) getActivity().getApplication()).wasBackgrounded = false;
        }
        // Reset on every resume, so only the first one after onCreateView is skipped.
        isFromOnCreate = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On RESULT_OK the camera result is expected to carry "resultFilePath" in its extras.
        if (resultCode == Activity.RESULT_OK && requestCode == CameraActivity.CAMERA_RESULT_REQUEST_CODE)
        {
            // Opens the preview with the captured file path and the presenter's mDOD as the
            // current task; selectedDOD started the camera with the same request code.
            Intent previewIntent = new Intent(getContext(), PhotoPreviewActivity.class);
            previewIntent.putExtra("resultFilePath", data.getExtras().getString("resultFilePath"));
            previewIntent.putExtra("currentTask", mPresenter.mDOD);
            startActivity(previewIntent);

        }
    }

    private void setUpRecyclerView(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.endlessScrollRecyclerView);
        // Two columns, vertical; the decoration below is also built with 2.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new ODTStaggeredGridLayoutManager(2 , StaggeredGridLayoutManager.VERTICAL);
        // The grid does not shift items around to close gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        UserProfileItemDecoration decoration = new UserProfileItemDecoration(2);
        recyclerView.addItemDecoration(decoration);
        // Metrics of the default display are passed on to the adapter's view model.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mAdapter = new DiscoverEndlessScrollAdapter(metrics, this, getContext());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new OnVerticalScrollListener()
        {
            @Override
            public void onScrolledToBottom()
            {
                // Each time the list reaches the bottom, the presenter fetches recent photos and
                // hands the response back through this callback.
                mPresenter.getRecentPhotos(getContext(), new DiscoverEndlessScrollPresenter.RecentPhotoReturn()
                {
                    @Override
                    public void returnPhotoList(final PhotoListResponse response)
                    {
                        // The insert is posted with runOnUiThread because adapter notifications
                        // belong on the UI thread; with no activity attached, the page is dropped.
                        Activity activity = getActivity();
                        if(activity != null)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAdapter.insertRecentPhotosPage(response.photos);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * DiscoverEndlessViewManager
     */
    @Override
    public void updateViewWithDiscoverObject(ArrayList<DiscoverEndlessScrollObj> discoverEndlessScrollObjs, int page)
    {
        // Same pattern: replace the adapter's list on the UI thread and stop the pull-to-refresh
        // spinner if it is showing; nothing happens once the activity is gone. The page number is
        // passed through to the adapter.
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdapter.setDiscoverEndlessScrollObjs(discoverEndlessScrollObjs, page);
                    if(mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * DiscoverEndlessSelectionHandler
     */
    @Override
    public void selectedDOD()
    {
        // Starts the camera for a result, passing AppConstants.CAMERA_IMAGE_FILE_PATH as
        // resultFilePath; the captured path comes back in onActivityResult.
        Intent photoIntent = new Intent(getContext(), CameraActivity.class);
        photoIntent.putExtra("resultFilePath", AppConstants.CAMERA_IMAGE_FILE_PATH);
        startActivityForResult(photoIntent, CameraActivity.CAMERA_RESULT_REQUEST_CODE);
    }

    @Override
    public void didSelectTrendingPhoto(Photo photo)
    {
        Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);
        // The listing opens on the trending category query and gets the tapped photo's id; the
        // recent and featured handlers below differ only in the query string.
        String queryString = QueryStringBuilder.queryStringForCategoryPhotos(AppConstants.TRENDING_CATEGORY_ID);
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectRecentPhoto(final Photo photo)
    {
        Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);
        String queryString = QueryStringBuilder.queryStringForCategoryPhotos(AppConstants.RECENT_CATEOGRY_ID);
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectFeaturedPhoto(Photo photo)
    {
        Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);
        String queryString = QueryStringBuilder.queryStringForFeaturedPhotos();
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectFeaturedTask(Task task)
    {
        Intent taskOverViewIntent = new Intent(getContext(), TaskOverviewActivity.class);
        taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
        startActivity(taskOverViewIntent);
    }

    @Override
    public void didFollowUser(User user)
    {
        // The follow state is set on the User object before the presenter request, so the change
        // shows locally without waiting for it; the unfollow path mirrors this with false.
        user.setFollowingThem(true);
        mPresenter.followUser(user, getContext());
    }

    @Override
    public void didUnfollowUser(User user)
    {
        user.setFollowingThem(false);
        mPresenter.unFollowUser(user, getContext());
    }

    @Override
    public void didSelectUser(User user)
    {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void didEnterSearch(SearchView searchView, String searchTerm)
    {
        // Hides the soft keyboard using the search view's window token before leaving for
        // SearchActivity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);


        Intent intent = new Intent(getContext(), SearchActivity.class);
        intent.putExtra("searchTerm", searchTerm);
        startActivity(intent);
    }

    @Override
    public void selectViewDOD()
    {
        Intent intent = new Intent(getContext(), TaskOverviewActivity.class);
        // Only the flag is passed, with no task extra, unlike didSelectFeaturedTask.
        intent.putExtra(TaskOverviewActivity.INTENT_IS_DO_OF_DAY, true);
        startActivity(intent);
    }
}
