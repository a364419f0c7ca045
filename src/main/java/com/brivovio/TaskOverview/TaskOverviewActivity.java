/*
 * Shows one task as a header row above a two-column photo grid with Recent and Popular orderings.
 * onCreate reads the intent extras to pick the task source (task of the day, a task id string, or
 * a parcelled Task), builds a TaskOverviewPresenter, sets up the grid and starts loading. The
 * presenter then calls back into the interface methods here, which swap the adapter's cursor on
 * the UI thread. The presenter's mCurrentTabIsRecent flag decides both which cursor is shown and
 * which page is fetched on scroll. Local broadcasts for published and deleted photos refresh the
 * grid while the activity lives.
 */
package com.brivovio.TaskOverview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.PhotoListing.PhotoListActions;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.RecyclerViewUtilities.SpacesItemDecoration;
import com.brivovio.Tasks.PhotoPreviewActivity;

import java.util.ArrayList;

public class TaskOverviewActivity extends NavBackActivity implements TaskReturner, PhotoListActions, PaginationManager, TaskOverviewHeaderManager {

    /**
     * These are the intent extra keys read in onCreate; the task id extra is read as a String and
     * parsed as an int.
     */
    public static String INTENT_TASK = "task";
    public static String INTENT_IS_DO_OF_DAY = "isDoOfDay";
    public static String INTENT_TASK_ID = "hasTaskId";
    public static String INTENT_FROM_WALKTHROUGH = "isWAlkThrough";


    /**
     * isDoOfDay selects the task-of-the-day loading path and lets the publish receiver reload
     * without a task. isWalkthrough adds the skip button and changes its label after a photo is
     * taken.
     */
    private Boolean isDoOfDay = false;
    private Boolean isWalkthrough = false;

    private TaskOverviewPresenter mPresenter;
    private TaskOverviewAdapter mAdapter;

    private ProgressBar mProgressBar;

    private Task mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_overview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_walkthrough_with_skip);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setSupportActionBar(toolbar);

        registerAnalyticsView("A-DO Overview");
        setBackArrow("Overview", toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // The walkthrough flag is checked separately from the task source, so a walkthrough
            // can combine with any of the three sources below.
            if (bundle.getBoolean(INTENT_FROM_WALKTHROUGH, false)) {
                isWalkthrough = true;
                setUpSkipButton();
            }
            // Sources are tried in order: task of the day, then a task id string, then a parcelled
            // Task. A non-numeric id string makes Integer.parseInt throw.
            if (bundle.getBoolean(INTENT_IS_DO_OF_DAY, false)) {
                isDoOfDay = true;
                mPresenter = new TaskOverviewPresenter(this, AppConstants.UNCATEGORIZED_TASK_ID);
            } else if (bundle.get(INTENT_TASK_ID) != null) {
                // This Task carries only its id until returnTask replaces mTask with the loaded
                // one.
                mTask = new Task();
                mTask.setId(Integer.parseInt(bundle.getString(INTENT_TASK_ID)));
                mPresenter = new TaskOverviewPresenter(this, mTask.getId());
            } else {
                mTask = bundle.getParcelable(INTENT_TASK);
                if (mTask != null) {
                    mPresenter = new TaskOverviewPresenter(this, mTask.getId());
                }
            }

            // The recycler view is built before getTask so that mAdapter exists when the
            // presenter's callbacks arrive.
            setUpRecyclerView();
            getTask();
        }

        mProgressBar = (ProgressBar) findViewById(R.id.taskOverViewProgressBar);
        setUpBroadcastListener();
    }

    /**
     * Both receivers are registered here and unregistered in onDestroy. The publish receiver
     * reloads the current cursor, and the delete receiver forwards the removed position.
     */
    private void setUpBroadcastListener() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("photoWasPublished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDeleteReceiver, new IntentFilter(MainPhotoFeedFragment.BROADCAST_INTENT_CONTENT_WAS_DELETED));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeleteReceiver);
        super.onDestroy();
    }

    private void getTask() {
        // Task of the day sets a fixed id on the presenter and fetches only that task. The other
        // modes request the task and the first Recent and Popular pages, in different orders.
        // Results come back through the callbacks this class implements.
        if (isDoOfDay) {
            mPresenter.setTaskId(1282918292, this);
            mPresenter.getTaskOfTheDay(this);

        } else if (isWalkthrough){
            mPresenter.getTaskInfoForWalkThrough(mTask, this);
            mPresenter.getRecentTaskPhotosAtPage(this);
            mPresenter.getPopularTaskPhotosAtPage(this);

        } else {
            mPresenter.getRecentTaskPhotosAtPage(this);
            mPresenter.getPopularTaskPhotosAtPage(this);
            mPresenter.getTaskInfo(mTask, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result must carry a "resultFilePath" extra, which is forwarded to the
        // preview.
        if (resultCode == RESULT_OK && requestCode == CameraActivity.CAMERA_RESULT_REQUEST_CODE) {
            Intent previewIntent = new Intent(this, PhotoPreviewActivity.class);
            previewIntent.putExtra("resultFilePath", data.getExtras().getString("resultFilePath"));
            previewIntent.putExtra("currentTask", mTask);
            startActivity(previewIntent);

            // In the walkthrough, the skip button is relabelled DONE once a photo has been taken;
            // its click still leads to the main tab screen.
            if (isWalkthrough) {
                Button skipButton = (Button) findViewById(R.id.skipButton);
                skipButton.setText("DONE");
            }

        }
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.taskOverviewRecyclerView);
        // The grid has two vertical columns; the adapter marks the header and loader rows as full
        // span so they cross both.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        recyclerView.addItemDecoration(decoration);

        setAdapterForRecyclerView(recyclerView);

        // Reaching the bottom requests the next page for whichever tab the presenter marks as
        // current.
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                if (mPresenter.mCurrentTabIsRecent) {
                    mPresenter.getRecentTaskPhotosAtPage(TaskOverviewActivity.this);
                } else {
                    mPresenter.getPopularTaskPhotosAtPage(TaskOverviewActivity.this);
                }
            }
        });
    }

    private void setAdapterForRecyclerView(RecyclerView recyclerView) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // This cursor is only checked for rows to decide on hiding the progress bar. The adapter
        // gets a separate cursor, and both use the Recent ordering (true).
        Cursor photoCursor = mPresenter.photoCursorForTask(true, this);

        if (photoCursor.getCount() > 0) {
            hideProgressBar();
        }

        mAdapter = new TaskOverviewAdapter(this, mPresenter.photoCursorForTask(true, this), displaymetrics);
        recyclerView.setAdapter(mAdapter);
    }


    private void setUpSkipButton() {
        Button skipButton = (Button) findViewById(R.id.skipButton);
        skipButton.setVisibility(View.VISIBLE);

        // Skipping opens the main tab screen and finishes this activity, so back does not return
        // here.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainTabControllerIntent = new Intent(TaskOverviewActivity.this, TabViewPageControllerActivity.class);
                startActivity(mainTabControllerIntent);
                finish();
            }
        });
    }

    /**
     * Re-queries photos for the current tab and swaps them into the adapter; the header row is not
     * part of the cursor.
     */
    private void loadCursor() {
        mAdapter.changeCursor(mPresenter.photoCursorForTask(mPresenter.mCurrentTabIsRecent, this));
    }

    private void hideProgressBar() {
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver mDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position extra defaults to -1, which deleteItemAtPosition ignores.
            int deletedItemPosition = intent.getIntExtra(MainPhotoFeedFragment.BROADCAST_INTENT_DELETED_ITEM_POSITION, -1);
            deleteItemAtPosition(deletedItemPosition);
        }
    };

    private void deleteItemAtPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 // The deleted position is stored on the adapter before changeCursor, so it is
                 // already set when the new cursor is applied.
                 if (position >= 0) {
                     mAdapter.mIsDeleting = true;
                     mAdapter.deletePosition = position;
                     mAdapter.changeCursor(mPresenter.photoCursorForTask(mPresenter.mCurrentTabIsRecent, TaskOverviewActivity.this));
                 }

            }
        });
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cursor is reloaded only once there is a task, or the task of the day, to query
            // for.
            if (isDoOfDay || mTask != null) {
                loadCursor();
            }
        }
    };


    @Override
    public void taskNotFound() {
        // The dialog is shown on the main thread; tapping OK closes the activity because there is
        // no task to show.
        runOperationOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TaskOverviewActivity.this)
                        .setTitle("Something went wrong")
                        .setMessage("It looks like this DO has been deleted!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void returnTask(final Task task) {
        // The task is applied on the UI thread. The presenter's id is updated to the returned
        // task when it differs (setTaskId clears the task's stored photos, which would drop pages
        // already loaded), and the adapter then redraws only the header row.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTask = task;
                if (task.getId() != mPresenter.getmTaskId())
                    mPresenter.setTaskId(task.getId(), TaskOverviewActivity.this);
                mAdapter.setmTask(task);

            }
        });
    }

    @Override
    public void photosWereLoaded(ArrayList<Photo> photos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reaching here means more pages may follow, so the adapter keeps a loading row
                // after the photos. The rows are re-read from the database for the current tab
                // rather than taken from the photos argument.
                mAdapter.canLoadMore = true;

                loadCursor();
                hideProgressBar();
            }
        });
    }

    @Override
    public void photoWasSelected(Photo photo) {
        Intent intent = new Intent(this, PhotoLinearListActivity.class);
        // The listing receives the same query as the visible tab, so it opens on the same photos
        // in the same order with the tapped one selected.
        String queryString = QueryStringBuilder.queryStringForPhotoCursorForTask(mPresenter.getmTaskId(), mPresenter.mCurrentTabIsRecent);
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        registerAnalyticsView("A-Feed - DO Photos");
        startActivity(intent);
    }


    @Override
    public void reachedLastPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // Clearing canLoadMore drops the trailing loading row from getItemCount, so the
                // whole list is notified.
                mAdapter.canLoadMore = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void didSelectPopular() {
        // The presenter flag drives both the cursor loadCursor asks for and the page the scroll
        // listener fetches next. mReloadAllButHeader is set first so it is in effect when the
        // cursor changes.
        mPresenter.mCurrentTabIsRecent = false;
        mAdapter.mReloadAllButHeader = true;
        loadCursor();
    }

    @Override
    public void didSelectRecent() {
        // Works like didSelectPopular, but with the Recent ordering.
        mPresenter.mCurrentTabIsRecent = true;
        mAdapter.mReloadAllButHeader = true;
        loadCursor();
    }

    @Override
    public void didSelectDoThis() {
        // The camera result comes back to onActivityResult under CAMERA_RESULT_REQUEST_CODE.
        Intent photoIntent = new Intent(this, CameraActivity.class);
        photoIntent.putExtra("resultFilePath", AppConstants.CAMERA_IMAGE_FILE_PATH);
        startActivityForResult(photoIntent, CameraActivity.CAMERA_RESULT_REQUEST_CODE);
    }

    @Override
    public void didSelectShare(Task task) {
        //set up text
        String shareBody = "http://share-host.example/do/" + task.getShortCode() + "\n #BRIVOVIO";

        // The shared text is a link built from the task's short code plus a hashtag, offered
        // through a system chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        Intent chooser = Intent.createChooser(sharingIntent, "SHARE THIS DO!");

         startActivity(chooser);
    }


}
