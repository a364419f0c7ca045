/*
 * Maps a list source type to two things: the API call that fetches a page and the database query
 * that backs the list. Each fetch uses the inherited currentPage and access token and parses the
 * reply with the inherited JSON transformer. It then stores the tasks through AppDAO and signals
 * the notifier so the view re-reads its cursor. After each parsed reply, currentPage is set to the
 * reply's next page, so the following getTasks fetches that page. An empty or short feed page
 * tells the pagination manager that no more pages remain; search pages never do.
 */
package com.brivovio.TaskListing;

import android.content.Context;
import android.database.Cursor;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.DatabaseUpdateNotifier;
import com.brivovio.Models.TaskApiResponse;
import com.brivovio.ODTPresenter;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.Search.SearchApiManager;
import com.brivovio.UserProfile.UserApiManager;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

/**
 * Presenter for all the task list source options
 */
public class TaskListPresenter extends ODTPresenter {

    private UserApiManager mUserApiManager = new UserApiManager();
    private TaskListApiManager mTaskApiManager = new TaskListApiManager();

    private DatabaseUpdateNotifier mDatabaseUpdateNotifier;
    private PaginationManager mPaginationManager;

    private ListSourceTypeEnum mTaskSourceEnum;
    public String mSearchTerm;
    /**
     * Holds a category id or a user id depending on the source; for search it is replaced by the
     * value setSearchSession returns on the first page.
     */
    int mResourceId;

    public TaskListPresenter(DatabaseUpdateNotifier databaseUpdateNotifier, ListSourceTypeEnum taskSourceEnum, int resourceId, Context context) {
        super(context);
        this.mTaskSourceEnum = taskSourceEnum;
        this.mResourceId = resourceId;
        this.mDatabaseUpdateNotifier = databaseUpdateNotifier;
        // The notifier is also cast to PaginationManager, so whatever is passed in must implement
        // both interfaces; TaskListFragment does.
        this.mPaginationManager = (PaginationManager) databaseUpdateNotifier;
    }

    /**
     * Trending, and any other type without its own case, falls to the category query, which
     * matches where handleTaskFeedResponse stores those tasks.
     */
    public Cursor getTaskCursor(Context context) {
        Cursor taskCursor;
        switch (mTaskSourceEnum) {
            case userProfile:
                taskCursor = AppDAO.getInstance().getTasksForMainUser(mResourceId, context);
                break;
            case search:
                taskCursor = AppDAO.getInstance().getTasksForSearchSession(context);
                break;
            default:
                taskCursor = AppDAO.getInstance().getTasksForCategory(mResourceId, context);
        }
        return taskCursor;
    }

    public void getTasks(Context context) {
        // There is no default case, so a source type without a case here fetches nothing.
        switch (mTaskSourceEnum) {
            case userProfile:
                getUserTasks(context);
                break;
            case search:
                getTasksForSearchTerm(context);
                break;
            case trending:
                getTrendingTasks(context);
                break;
            case category:
                getTaskForCategory(context);
        }
    }

    private void getTrendingTasks(final Context context) {
        // Trending results have no table of their own; handleTaskFeedResponse stores them in the
        // category table under mResourceId.
        mTaskApiManager.getTrendingTasksAtPage(getmAccessToken(), this.currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                // A null parse result is passed on and handleTaskFeedResponse ignores it.
                TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                handleTaskFeedResponse(taskApiResponse, context);
            }

            @Override
            public void onFailure(String responseString) {
                mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
            }
        });
    }

    private void getTaskForCategory(final Context context) {
        // The recent category id uses the general recent-tasks feed instead of a category feed.
        // Results are still stored under that id.
        if(mResourceId == AppConstants.RECENT_CATEOGRY_ID) {
            mTaskApiManager.getRecentTasksAtPage(getmAccessToken(), this.currentPage, context, new JSONReturner() {
                @Override
                public void onSuccess(String responseString) {
                    TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                    handleTaskFeedResponse(taskApiResponse, context);
                }

                @Override
                public void onFailure(String responseString) {
                    mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
                }
            });
        }
        else {
            // Any other category id goes into the URL path of the popular-tasks feed.
            mTaskApiManager.getTasksAtPageForCategory(getmAccessToken(), mResourceId, this.currentPage, context, new JSONReturner() {
                @Override
                public void onSuccess(String responseString) {
                    TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                    handleTaskFeedResponse(taskApiResponse, context);
                }

                @Override
                public void onFailure(String responseString) {
                    mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
                }
            });
        }
    }

    private void getUserTasks(final Context context) {
        // mResourceId is the user id here, and the results go to the main-user task table.
        mUserApiManager.getTasksAtPage(getmAccessToken(), mResourceId, this.currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                handleTaskFeedResponse(taskApiResponse, context);
            }

            @Override
            public void onFailure(String responseString) {
                mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
            }
        });
    }

    private void getTasksForSearchTerm(final Context context) {
        // Only the first page opens a new search session; later pages reuse the session opened on
        // page 1.
        if(currentPage == 1) {
            mResourceId = AppDAO.getInstance().setSearchSession(AppConstants.SEARCH_TASK_SESSION_ID, context);
        }
        JSONObject taskSearchObj = JSONSerializer.serializeTaskSearch(mSearchTerm);
        SearchApiManager searchApiManager = new SearchApiManager();
        searchApiManager.searchForTasks(getmAccessToken(), taskSearchObj, currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                // Unlike the feed paths, a null parse result stops here, before
                // handleTaskResponseForSearch, which reads fields of its argument directly.
                if(taskApiResponse != null)
                    handleTaskResponseForSearch(taskApiResponse, context);
            }

            @Override
            public void onFailure(String responseString) {
                mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
            }
        });
    }

    private void handleTaskFeedResponse(TaskApiResponse taskFeedResponse, Context context) {
        if(taskFeedResponse != null) {
            if(taskFeedResponse.mTasks != null) {
                // Worked cases: a page of 0 tasks stores nothing and ends paging. A page of 13 is
                // stored, the view is refreshed and paging ends because 13 is below 20. A full
                // page of 20 leaves paging open.
                if(taskFeedResponse.mTasks.size() == 0) {
                    mPaginationManager.reachedLastPage();
                } else {
                    // User profile pages go to the main-user table; category, recent and trending
                    // pages all go to the category table.
                    if(mTaskSourceEnum == ListSourceTypeEnum.userProfile) {
                        AppDAO.getInstance().setTasksForMainUser(taskFeedResponse.mTasks, mResourceId, context);
                    } else {
                        AppDAO.getInstance().setTasksForCategory(taskFeedResponse.mTasks, mResourceId, context);
                    }
                    mDatabaseUpdateNotifier.databaseChanged();
                    if(taskFeedResponse.mTasks.size() < 20) {
                        mPaginationManager.reachedLastPage();
                    }
                }
            }
            // This runs even when mTasks is null. If page 1 reports next page 2, currentPage
            // becomes 2 and the next scroll fetches page 2; if the next page equals the current
            // one, the value stays.
            if(taskFeedResponse.mPagination.getNextPage() != currentPage) {
                currentPage = taskFeedResponse.mPagination.getNextPage();
            }
        }
    }

    private void handleTaskResponseForSearch(TaskApiResponse taskApiResponse, Context context) {
        if(taskApiResponse.mTasks != null) {
            // Every non-null list is stored and announced, even an empty one, and reachedLastPage
            // is never called for search. Rows go under the fixed search session id, not
            // mResourceId.
            AppDAO.getInstance().setTasksForSearch(taskApiResponse.mTasks, AppConstants.SEARCH_TASK_SESSION_ID, context);
            mDatabaseUpdateNotifier.databaseChanged();
        }
        if(taskApiResponse.mPagination.getNextPage() != currentPage) {
            currentPage = taskApiResponse.mPagination.getNextPage();
        }
    }
}
