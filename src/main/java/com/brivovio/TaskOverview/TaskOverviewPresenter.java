/*
 * Loads a task and its recent and popular photo pages for a screen whose Context must implement
 * TaskReturner, PaginationManager and PhotoListActions, because the constructor casts it to all
 * three. Parsed photo pages are written to the local database by task, page and list type, then
 * announced to the screen, which reads them back through photoCursorForTask. The inherited
 * currentPage counts recent pages and currentPopularPage counts popular ones, and each advances
 * from its response's pagination data. mTaskId is replaced when the daily task arrives, so later
 * page requests follow that task.
 */
package com.brivovio.TaskOverview;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.Task;
import com.brivovio.ODTPresenter;
import com.brivovio.PhotoListing.PhotoListActions;
import com.brivovio.RecyclerViewUtilities.PaginationManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TaskOverviewPresenter extends ODTPresenter {

	private TaskReturner mTaskReturner;
	private PaginationManager mPaginationManager;
	private PhotoListActions mPhotoListActions;

	/**
	 * The tab the screen shows; the screen reads it to choose which list it loads and pages.
	 */
	public Boolean mCurrentTabIsRecent = true;
	/**
	 * Next popular page to request; it starts at 1 and moves to the response's next page after
	 * each popular load.
	 */
	public int currentPopularPage = 1;

	private TaskOverviewApiManager mApiManager;

	public int getmTaskId() {
		return mTaskId;
	}

	/**
	 * Task whose photos are requested and stored; set by setTaskId or replaced by the daily task's
	 * id.
	 */
	private int mTaskId;

	public TaskOverviewPresenter(Context context, int taskId) {
		super(context);
		mApiManager = new TaskOverviewApiManager();
		mTaskReturner = (TaskReturner) context;
		setTaskId(taskId, context);
		mPaginationManager = (PaginationManager) context;
		mPhotoListActions = (PhotoListActions) context;
	}

	public void setTaskId(int taskId, Context context) {
		// Stored photos for the task are deleted before the id is kept, so its lists start empty
		// before any page is fetched.
		AppDAO.getInstance().deletePhotosForTask(taskId, context);
		mTaskId = taskId;
	}

	public void getRecentTaskPhotosAtPage(final Context context) {
		// Requests the page held in currentPage; handlePaginationFromResponse then moves
		// currentPage on, so the next call fetches the following page.
		mApiManager.getRecentTaskOverviewAtPage(mTaskId, getmAccessToken(), currentPage, context, new JSONReturner() {
			@Override
			public void onSuccess(String jsonString) {
				final PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(jsonString);
				handleTaskResponse(photoListResponse, false, context);
			}

			@Override
			public void onFailure(String responseString) {
				mTaskReturner.taskNotFound();
			}
		});
	}

	public void getPopularTaskPhotosAtPage(final Context context) {
		mApiManager.getPopularTaskOverviewAtPage(mTaskId, getmAccessToken(), currentPopularPage, context, new JSONReturner() {
			@Override
			public void onSuccess(String jsonString) {
				final PhotoListResponse photoListResponse = mJSONTransformer.photosWithPaginationFromJSONString(jsonString);
				handleTaskResponse(photoListResponse, true, context);
			}

			@Override
			public void onFailure(String responseString) {
				mTaskReturner.taskNotFound();
			}
		});
	}

	public Cursor photoCursorForTask(Boolean isRecent, Context context) {
		return AppDAO.getInstance().getPhotoCursorForTask(mTaskId, isRecent, context);
	}

	public void getTaskOfTheDay(final Context context) {
		mApiManager.getTaskOfTheDay(getmAccessToken(), context, new JSONReturner() {
			@Override
			public void onSuccess(String jsonString) {
				Task task = mJSONTransformer.taskFromJSONString(jsonString);
				// A task that fails to parse produces no callback at all.
				if (task != null) {
					// The id must be set before the two photo requests, which read mTaskId when
					// they are built; both requests then run at the same time.
					mTaskId = task.getId();
					getRecentTaskPhotosAtPage(context);
					getPopularTaskPhotosAtPage(context);
					mTaskReturner.returnTask(task);
				}
			}

			@Override
			public void onFailure(String responseString) {
				mTaskReturner.taskNotFound();
				// Besides taskNotFound, the pagination manager is told the last page was reached;
				// the other failure handlers here call only taskNotFound.
				mPaginationManager.reachedLastPage();
			}
		});
	}

	public void getTaskInfoForWalkThrough(final Task task, final Context context) {
		try {
			// Reads the walkthrough task from a bundled asset. The task argument is used only if
			// the asset can't be opened or read, in which case the task is fetched over the
			// network by its id.
			InputStream inputStream = context.getAssets().open("shoethis_seed.json");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString;
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					// readLine strips line breaks and they are not added back, which JSON
					// tolerates because whitespace between tokens is optional.
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				Task taskResponse = mJSONTransformer.taskFromJSONString(stringBuilder.toString());
				if (taskResponse != null) {
					mTaskReturner.returnTask(taskResponse);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
			getTaskInfo(task, context);
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
			getTaskInfo(task, context);
		}
	}//getTaskInfoForWalkThrough

	public void getTaskInfo(Task task, final Context context) {
		mApiManager.getTaskInfo(task.getId(), getmAccessToken(), context, new JSONReturner() {
			@Override
			public void onSuccess(String jsonString) {
				Task taskResponse = mJSONTransformer.taskFromJSONString(jsonString);
				if (taskResponse != null) {
					mTaskReturner.returnTask(taskResponse);
				}
			}

			@Override
			public void onFailure(String responseString) {
				mTaskReturner.taskNotFound();
			}
		});
	}

	private void handleTaskResponse(PhotoListResponse photoListResponse, Boolean isPopular, Context context) {
		if (photoListResponse != null) {
			if (photoListResponse.photos != null && photoListResponse.photos.size() > 0) {
				// Photos are stored under the page that was just requested, so this must run
				// before handlePaginationFromResponse advances the counter.
				AppDAO.getInstance().setPhotosForTask(photoListResponse.photos, isPopular, isPopular ? currentPopularPage : currentPage, context);
				mPhotoListActions.photosWereLoaded(photoListResponse.photos);
			}
		}
		// Runs even when the response is null or holds no photos; a null response returns early
		// there and leaves both counters unchanged.
		handlePaginationFromResponse(photoListResponse, isPopular);
	}

	// PRIVATE METHODS
	private void handlePaginationFromResponse(PhotoListResponse photoListResponse, Boolean isPopular) {
		if (photoListResponse == null) {
			return;
		}
		// Fewer than 10 photos, such as 7, marks the last page. A full page of 10 does not, and
		// neither does a null photo list.
		if (photoListResponse.photos != null && photoListResponse.photos.size() < 10) {
			mPaginationManager.reachedLastPage();
		}
		// Only the counter of the list that answered moves. A recent response whose next page is 3
		// while currentPage is 2 sets currentPage to 3 and leaves currentPopularPage alone.
		if (!isPopular && photoListResponse.mPagination.getNextPage() != currentPage) {
			currentPage = photoListResponse.mPagination.getNextPage();
		} else if (isPopular && photoListResponse.mPagination.getNextPage() != currentPopularPage) {
			currentPopularPage = photoListResponse.mPagination.getNextPage();
		}
	}

}//END TaskOverviewPresenter
