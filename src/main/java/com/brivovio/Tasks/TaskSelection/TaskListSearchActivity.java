/*
 * Lets the user search for a task and returns the chosen one to the caller. Each edit of the
 * search field asks the presenter for matching tasks. The presenter calls back through
 * resultsReturnedFromApi, which moves to the UI thread and swaps the list in the adapter. A row
 * tap reaches taskWasSelected through the adapter, which puts the task in the result under
 * INTENT_TASK and closes the screen.
 */
package com.brivovio.Tasks.TaskSelection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.TaskListing.TaskSelection;

import java.util.ArrayList;

public class TaskListSearchActivity extends NavBackActivity implements TaskSelection, ApiResultsManager {

    public static final String INTENT_TASK = "searchSelectedTask";
    private TaskListSearchAdapter mAdapter;
    private TaskListSearchPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBackArrow("Search for a DO", toolbar);

        // Created before the text watcher is installed, since every edit calls it; the presenter
        // casts this activity to its results callback, so the activity must keep implementing
        // ApiResultsManager.
        mPresenter = new TaskListSearchPresenter(this);

        setUpEditText();
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.taskSearchRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        mAdapter = new TaskListSearchAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void setUpEditText() {
        final EditText editText = (EditText) findViewById(R.id.taskSearchEditTextView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including when the field is cleared; the presenter sends
                // no request for empty text.
                mPresenter.getTasksForSearchTerm(editText.getText().toString(), TaskListSearchActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void taskWasSelected(Task task) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_TASK, task);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void resultsReturnedFromApi(final Object results) {
        // The adapter is changed only on the UI thread, whatever thread the response arrives on,
        // and anything that is not a list is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (results instanceof ArrayList) {
                    mAdapter.setmTasks((ArrayList<Task>) results);
                }
            }
        });
    }
}
