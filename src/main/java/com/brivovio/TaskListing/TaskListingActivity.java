/*
 * Hosts a task list screen. It sets the layout and a toolbar with a back arrow titled DOs, then
 * adds a TaskListFragment that receives the launching intent's extras as its arguments.
 */
package com.brivovio.TaskListing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.R;

/**
 * Controller for the task lists
 */
public class TaskListingActivity extends NavBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_listing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        setBackArrow("DOs", toolbar);

        // With no extras, no fragment is added, because TaskListFragment reads its list type and
        // id from those arguments.
        if(extras != null) {
            Fragment taskListFragemnt = new TaskListFragment();
            taskListFragemnt.setArguments(extras);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_task_listing, taskListFragemnt).commit();
        }
    }
}
