/*
 * Shows the task home feed in a single-column list backed by tasks in the local database. The
 * presenter fetches pages from the server on creation, on pull-to-refresh with the page reset to
 * 1, and when the list is scrolled to the bottom. When the presenter reports stored tasks, the
 * fragment queries the database again and swaps the adapter's cursor on the UI thread. Tapping a
 * task opens TaskOverviewActivity with that task.
 */
package com.brivovio.TaskHomeFeed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Database.AppDAO;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;

public class TaskHomeFeedFragment extends Fragment implements TaskHomeFeedActions {


    // ************************** Instance Variables **************************

    private TaskHomeFeedAdapter mAdapter;
    private TaskHomeFeedPresenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;

    // ************************** Fragment Methods **************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_home_feed, container, false);
        setUpRecyclerView(view);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.taskHomeFeedSwipeLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes a refresh fetch the first page again, not the next
                // unseen one.
                mPresenter.currentPage = 1;
                mPresenter.getTaskFeedAtPage(getContext());
            }
        });

        mPresenter = new TaskHomeFeedPresenter(this, getContext());

        // Initial fetch for whatever page the presenter starts on.
        mPresenter.getTaskFeedAtPage(getContext());
        return view;
    }

    // ************************** View Set Up **************************
    private void setUpRecyclerView(View view){

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.taskHomeFeedRecyclerView);
        recycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with tasks already in the database, so stored tasks show before any
        // network reply.
        mAdapter = new TaskHomeFeedAdapter(getContext(), getTaskFeedCursor(), this);
        recycler.setAdapter(mAdapter);

        recycler.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // Each bottom-of-list scroll requests the presenter's current page, which it
                // advances after each successful response.
                mPresenter.getTaskFeedAtPage(getContext());
            }
        });

    }

    // ************************** Helper Methods **************************

    private Cursor getTaskFeedCursor() {

        Context context = getContext();
        int userId = SharedPreferencesManager.getMainUserId(context);
        return AppDAO.getInstance().getTaskFeedCursor(userId, context);
    }

    @Override
    public void tasksReturned() {
        FragmentActivity parent = getActivity();
        // This runs from the HTTP callback, by which time the fragment may be detached and have no
        // activity.
        if (parent == null) {
            return;
        }

        // The database query runs on the calling background thread; only the cursor swap is posted
        // to the UI thread.
        final Cursor newCursor = getTaskFeedCursor();

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.changeCursor(newCursor);

                // Only a pull-to-refresh starts the spinner, so it is stopped here once new data
                // is shown.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void taskWasSelected(Task theTask) {

        Intent taskOverViewIntent = new Intent(getActivity(), TaskOverviewActivity.class);
        // putExtra takes an object like Task only as Parcelable or Serializable.
        taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, theTask);
        startActivity(taskOverViewIntent);
    }
}
