/*
 * Lets the user write a task description, pick a category through CategoryListActivity, choose
 * public or private, and post it through TaskCreationPresenter. The activity implements
 * AsyncTaskStatusManager, so the presenter reports the outcome back to it. On success it closes,
 * returning the created task when launched with INTENT_FINISH_WITH_RESULT. One Task object,
 * created with the activity, collects the category from the picker result and the text and state
 * on publish.
 */
package com.brivovio.Tasks.TaskCreation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Category;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.Tasks.CategoryListActivity;
import com.brivovio.Utilities.AsyncTaskStatusManager;

public class TaskCreationActivity extends NavBackActivity implements AsyncTaskStatusManager {
    public static final int TASK_RESULT_REQUEST_CODE = 1;
    public static final String INTENT_TASK = "createdTask";
    public static final String INTENT_FINISH_WITH_RESULT = "shouldFinishWIthResult";

    private Task mTask;
    private ProgressDialog mProgressDialog;
    private EditText descriptionTextView;
    private TaskCreationPresenter mPresenter;
    /**
     * Stays false unless the launching intent sets INTENT_FINISH_WITH_RESULT, as
     * TaskActionFragment does.
     */
    private Boolean shouldFinishWithResult = false;

    public TaskCreationActivity() {
        // Created here so the category set in onActivityResult and the fields set on publish land
        // on the same object.
        this.mTask = new Task();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_publish_photo);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("Create a DO", toolbar);
        registerAnalyticsView("A-Task Creation");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shouldFinishWithResult = bundle.getBoolean(INTENT_FINISH_WITH_RESULT, false);
        }
        mPresenter = new TaskCreationPresenter(this);
        setUpDescriptionEditText();
        setUpPublishButton();
        setUpTouchEvents();
    }

    private void setUpDescriptionEditText() {
        this.descriptionTextView = (EditText) findViewById(R.id.taskCreationEditTextView);
        final TextView textCountTextView = (TextView) findViewById(R.id.textCountTextView);
        descriptionTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Characters left out of the 140 allowed
                int currentCount = 140 - TaskCreationActivity.this.descriptionTextView.getText().length();
                String currentCountString = "" + currentCount;
                textCountTextView.setText(currentCountString);
            }
        });
    }

    private void setUpPublishButton() {
        Button publishButton = (Button) findViewById(R.id.publishTaskButton);
        publishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The presenter reads the category id to build the request URL, so posting is
                // blocked with an alert until one is chosen.
                if (TaskCreationActivity.this.mTask.getCategory() == null) {
                    new AlertDialog.Builder(TaskCreationActivity.this).setTitle("Woops!").setMessage("You forgot to attach a category").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    }).show();
                    return;
                }
                Switch aSwitch = (Switch) TaskCreationActivity.this.findViewById(R.id.submitToPublic);
                mTask.setDescription(TaskCreationActivity.this.descriptionTextView.getText().toString());
                // The switch maps to the server's state strings: checked means "published",
                // unchecked "unpublished".
                String switchState = aSwitch.isChecked() ? "published" : "unpublished";
                mTask.setState(switchState);
                mPresenter.postTask(mTask, TaskCreationActivity.this);
                mProgressDialog = ProgressDialog.show(TaskCreationActivity.this, "", "Uploading DO...", true);
            }
        });
    }

    private void setUpTouchEvents() {
        RelativeLayout chooseCatContainer = (RelativeLayout) findViewById(R.id.chooseACategory);
        chooseCatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskCreationActivity.this, CategoryListActivity.class);
                startActivityForResult(intent, CategoryListActivity.CATEGORY_SELECTION_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CategoryListActivity.CATEGORY_SELECTION_REQUEST_CODE) {
                // The key must match what CategoryListActivity puts in its result; choosing again
                // replaces the earlier category.
                Category category = data.getParcelableExtra("selectedCategory");
                TextView categoryTextView = (TextView) findViewById(R.id.categorySelectionTextView);
                categoryTextView.setText(category.getName());
                mTask.setCategory(category);
            }
        }
    }

    @Override
    public void asyncTaskFinishedWithSuccess(final Object returnObject) {
        // The presenter's callback comes from the HTTP client's background thread, so the dialog
        // is dismissed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });

        // The task is returned only when the caller asked for it; the activity finishes in both
        // cases.
        if (shouldFinishWithResult) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_TASK, (Task) returnObject);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void asyncTaskFinishedWithFailure() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The activity stays open on failure, so the user can press publish again with the same
        // input.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TaskCreationActivity.this).setTitle("Something went wrong").setMessage("Your DO could not be created at this time").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });

    }
}
