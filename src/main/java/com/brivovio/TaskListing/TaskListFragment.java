/*
 * Shows one paged, database-backed list of tasks, chosen by the source type and resource id in the
 * fragment arguments. On creation it builds a TaskListPresenter with itself as notifier, asks it
 * for the first page and binds a cursor adapter to what the database already holds. The presenter
 * answers asynchronously in two ways: databaseChanged re-queries and swaps the cursor, and
 * reachedLastPage stops the loading row. Scrolling to the bottom asks for the next page. Tapping a
 * task either returns it as the activity result or opens the task overview.
 */
package com.brivovio.TaskListing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Database.DatabaseUpdateNotifier;
import com.brivovio.MainFeed.ODTLinearLayoutManger;
import com.brivovio.Models.Task;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;

/**
 * Controls the display of all the task lists
 */
public class TaskListFragment extends Fragment implements DatabaseUpdateNotifier, TaskSelection, PaginationManager {

    public static String INTENT_TASK = "taskForIntent";
    /**
     * Argument key for the id the list is built around, such as a category or user id; a missing
     * key reads as 0.
     */
    public static String TASK_LIST_RESOURCE_ID = "taskResourceId";
    public static String INTENT_SHOULD_SET_RESULT = "shouldSetResult";

    private TaskListingCursorAdapter mAdapter;
    private TaskListPresenter mPresenter;

    private Boolean mShouldFinishWithResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        Bundle bundle = this.getArguments();
        int resourceId = bundle.getInt(TASK_LIST_RESOURCE_ID);
        // Enum.valueOf throws if the stored type name is absent or matches no constant, so the
        // arguments must carry a valid type.
        ListSourceTypeEnum taskSourceEnum = ListSourceTypeEnum.valueOf(bundle.getString(AppConstants.INTENT_LIST_RESOURCE_TYPE));
        // The host activity must be an ODTActivity, or the cast in setAnalyticsFromSource fails.
        setAnalyticsFromSource(taskSourceEnum);
        mShouldFinishWithResult = bundle.getBoolean(INTENT_SHOULD_SET_RESULT, false);
        mPresenter = new TaskListPresenter(this, taskSourceEnum, resourceId, getContext());
        Boolean shouldShowUsername = false;
        // The search term must be set before getTasks, because the first search request serializes
        // it. Only search lists show the author and category line.
        if(taskSourceEnum == ListSourceTypeEnum.search) {
            mPresenter.mSearchTerm = bundle.getString("searchTerm");
            shouldShowUsername = true;
        }
        mPresenter.getTasks(getContext());
        setUpRecyclerView(view, shouldShowUsername);
        return view;
    }

    private void setAnalyticsFromSource(ListSourceTypeEnum listSourceTypeEnum) {
        // Source types other than the four below leave the view name empty.
        String viewName = "";
        switch (listSourceTypeEnum) {
            case category:
                viewName = "A-Category DO Feed";
                break;
            case userProfile:
                viewName = "A-User Profile DO Feed";
                break;
            case search:
                viewName = "A-Search DO Feed";
                break;
            case trending:
                viewName = "A-Trending DO Feed";
                break;
        }
        ((ODTActivity)getActivity()).registerAnalyticsView(viewName);
    }

    private void setUpRecyclerView(View view, Boolean shouldShowUsername) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.taskListingRecyclerView);
        recyclerView.setLayoutManager(new ODTLinearLayoutManger(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first cursor shows rows already saved from earlier loads; fresh network results
        // arrive later through databaseChanged.
        mAdapter = new TaskListingCursorAdapter(getContext(), mPresenter.getTaskCursor(getContext()), this, shouldShowUsername);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                mPresenter.getTasks(getContext());
            }
        });
    }

    //region Database Update Notifier
    @Override
    public void databaseChanged() {
        FragmentActivity parentActivity = getActivity();
        // Network callbacks can arrive after the fragment is detached, when getActivity returns
        // null; the update is then dropped.
        if(parentActivity != null) {
            // Presenter callbacks come from a network thread, and adapter changes must happen on
            // the UI thread.
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = mPresenter.getTaskCursor(getContext());
                    mAdapter.changeCursor(cursor);
                }
            });
        }
    }
    /**
     * Errors change nothing here: the list keeps its current rows and canLoadMore is left as it
     * was.
     */
    @Override
    public void onDatabaseOrNetworkError() {
    }
    //endregion

    //region Task Selection
    @Override
    public void taskWasSelected(Task task) {
        // Set in onCreateView, so it is non-null by the time a row can be tapped; true means the
        // list was opened to pick a task.
        if(mShouldFinishWithResult) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_TASK, task);
            // The caller receives the chosen task under INTENT_TASK with RESULT_OK, and this
            // activity then closes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Intent taskOverViewIntent = new Intent(getActivity(), TaskOverviewActivity.class);
            taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
            startActivity(taskOverViewIntent);
        }

    }
    //endregion

    //region Pagination Manager
    @Override
    public void reachedLastPage() {
        FragmentActivity parentActivity = getActivity();
        if(parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing canLoadMore marks that nothing more will load, and the full refresh
                    // lets the trailing loading row be redrawn.
                    mAdapter.canLoadMore = false;
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    //endregion
}
