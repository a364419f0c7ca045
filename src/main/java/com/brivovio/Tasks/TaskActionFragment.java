/*
 * Shows two image buttons, one opening the camera and one opening task creation, and chains each
 * result onward. A captured photo's file path goes to PhotoPreviewActivity, and a newly created
 * task opens TaskOverviewActivity.
 */
package com.brivovio.Tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.Tasks.TaskCreation.TaskCreationActivity;

public class TaskActionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       View view = inflater.inflate(R.layout.fragment_task_action, container, false);

        ImageView addAPhotoImageView = (ImageView) view.findViewById(R.id.addAPhotoImageView);
        ImageView addATask = (ImageView) view.findViewById(R.id.addATaskImageView);

        addAPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSelectAddPhoto();
            }
        });

        addATask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSelectAddTask();
            }
        });

        return view;
    }

    private void didSelectAddPhoto() {
        Intent photoIntent = new Intent(getContext(), CameraActivity.class);
        // Tells the camera where to write the image; the preview later reads the path returned in
        // the result, not this constant.
        photoIntent.putExtra("resultFilePath", AppConstants.CAMERA_IMAGE_FILE_PATH);
        startActivityForResult(photoIntent, CameraActivity.CAMERA_RESULT_REQUEST_CODE);
    }

    private void didSelectAddTask() {
        Intent taskIntent = new Intent(getContext(), TaskCreationActivity.class);
        // Without this flag TaskCreationActivity finishes without setting a result, so
        // onActivityResult would never receive the task.
        taskIntent.putExtra(TaskCreationActivity.INTENT_FINISH_WITH_RESULT, true);
        startActivityForResult(taskIntent, TaskCreationActivity.TASK_RESULT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so backing out of either screen does nothing
        // here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CameraActivity.CAMERA_RESULT_REQUEST_CODE) {
                Intent previewIntent = new Intent(getContext(), PhotoPreviewActivity.class);
                // Assumes the camera returned extras containing "resultFilePath".
                previewIntent.putExtra("resultFilePath", data.getExtras().getString("resultFilePath"));
                startActivity(previewIntent);
            } else if (requestCode == TaskCreationActivity.TASK_RESULT_REQUEST_CODE) {
                Task task = data.getParcelableExtra(TaskCreationActivity.INTENT_TASK);
                // A missing task in the result leaves the user on this screen.
                if (task != null) {
                    Intent taskOverViewIntent = new Intent(getActivity(), TaskOverviewActivity.class);
                    taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
                    startActivity(taskOverViewIntent);
                }
            }
        }
    }
}
