/*
 * Offers three ways to pick a task: search existing ones, write a new one, or choose from the main
 * user's list. Each option starts another screen for a result under its own request code, and
 * onActivityResult uses that code to know which extra key holds the task. The chosen task is then
 * passed on to this screen's own caller under INTENT_SELECTED_TASK and the screen closes, so it
 * acts as a hub between its caller and the three pickers.
 */
package com.brivovio.Tasks.TaskSelection;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Task;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.TaskListing.TaskListFragment;
import com.brivovio.TaskListing.TaskListingActivity;
import com.brivovio.Tasks.TaskCreation.TaskCreationActivity;

public class TaskSelectionActivity extends NavBackActivity {

    /**
     * Key under which the chosen task reaches this screen's caller.
     */
    public static final String INTENT_SELECTED_TASK = "selectedTask";
    /**
     * Request codes that tell onActivityResult which picker answered and so which extra key to
     * read.
     */
    public static final int REQUEST_CODE_TASK_SELECTED_SEARCH = 1;
    public static final int REQUEST_CODE_TASK_SELECTED_MINE = 2;
    public static final int REQUEST_CODE_TASK_SELECTED_CREATED = 3;
    public static final int REQUEST_CODE_SELECTED_TASK = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("", toolbar);
        setUpTouchEvents();
    }

    private void setUpTouchEvents() {
        RelativeLayout searchLayout = (RelativeLayout)findViewById(R.id.searchForTaskRelativeLayout);
        RelativeLayout writeLayout = (RelativeLayout)findViewById(R.id.writeATaskRelativeLayout);
        RelativeLayout chooseFromMineLayout = (RelativeLayout)findViewById(R.id.chooseFromMyTasksRelativeLayout);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskSelectionActivity.this, TaskListSearchActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TASK_SELECTED_SEARCH);
            }
        });

        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskSelectionActivity.this, TaskCreationActivity.class);
                // Asks the creation screen to finish with a result; onActivityResult reads the new
                // task back under "createdTask".
                intent.putExtra("shouldFinishWIthResult", true);
                startActivityForResult(intent, REQUEST_CODE_TASK_SELECTED_CREATED);
            }
        });

        chooseFromMineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskSelectionActivity.this, TaskListingActivity.class);
                // The listing is pointed at the main user's profile: that id is the resource,
                // userProfile the resource type, and INTENT_SHOULD_SET_RESULT asks the listing to
                // hand back a task, which returns under TaskListFragment.INTENT_TASK.
                int mainUserId = SharedPreferencesManager.getMainUserId(TaskSelectionActivity.this);
                intent.putExtra(TaskListFragment.TASK_LIST_RESOURCE_ID, mainUserId);
                intent.putExtra(AppConstants.INTENT_LIST_RESOURCE_TYPE, ListSourceTypeEnum.userProfile.name());
                intent.putExtra(TaskListFragment.INTENT_SHOULD_SET_RESULT, true);
                startActivityForResult(intent, REQUEST_CODE_TASK_SELECTED_MINE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent selectedData) {
        // Any result other than RESULT_OK is ignored, so backing out of a picker returns the user
        // to the three options.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TASK_SELECTED_CREATED) {
                Task task = selectedData.getParcelableExtra("createdTask");
                setTaskForResult(task);
            }
            else if (requestCode == REQUEST_CODE_TASK_SELECTED_MINE) {
                Task task = selectedData.getParcelableExtra(TaskListFragment.INTENT_TASK);
                setTaskForResult(task);
            }
            else if (requestCode == REQUEST_CODE_TASK_SELECTED_SEARCH) {
                Task task = selectedData.getParcelableExtra(TaskListSearchActivity.INTENT_TASK);
                setTaskForResult(task);
            }
        }
    }

    /**
     * Forwards the task unchanged and closes, so a picker's choice travels straight back to
     * whoever started this screen.
     */
    private void setTaskForResult(Task task) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_SELECTED_TASK, task);
        setResult(RESULT_OK, intent);
        finish();
    }
}
