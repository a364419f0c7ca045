/*
 * Holds a task, its photos and a row count in which the task counts as one. setmTask resets the
 * count to 1 and setmPhotos adds the list size, so setmTask must come first; for example, a task
 * plus 5 photos gives 6.
 */
package com.brivovio.TaskOverview;

import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;

import java.util.ArrayList;

public class TaskOverview {

    public Task mTask;
    public ArrayList<Photo> mPhotos;
    public int totalCount;

    public Task getmTask() {
        return mTask;
    }

    public void setmTask(Task mTask) {
        this.totalCount = 1;
        this.mTask = mTask;
    }

    public ArrayList<Photo> getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(ArrayList<Photo> mPhotos) {
        this.totalCount += mPhotos.size();
        this.mPhotos = mPhotos;
    }

}
