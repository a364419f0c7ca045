/*
 * One row of the discover screen's endless list: a type tag plus the payload that type uses. Each
 * constructor sets the type together with exactly one payload field, so the type tells which
 * getter returns data and the other payload getters return null. LoadingObject builds a
 * placeholder row that has a type but no payload.
 */
package com.brivovio.Models;

import java.util.ArrayList;

public class DiscoverEndlessScrollObj {

    private DiscoverEndlessScrollType type;

    public DiscoverEndlessScrollType getType() {
        return type;
    }

    /**
     * Setting the type here does not move or clear any payload, so the type and the filled field
     * can stop matching.
     */
    public void setType(DiscoverEndlessScrollType type) {
        this.type = type;
    }

    public User[] getmUsers() {
        return mUsers;
    }

    public void setmUsers(User[] mUsers) {
        this.mUsers = mUsers;
    }

    private User[] mUsers;

    public Photo getmPhoto() {
        return mPhoto;
    }

    public void setmPhoto(Photo mPhoto) {
        this.mPhoto = mPhoto;
    }


    private Photo mPhoto;

    public Task getmTask() {
        return mTask;
    }

    public void setmTask(Task mTask) {
        this.mTask = mTask;
    }

    private Task mTask;

    public Task[] getmTasks() {
        return mTasks;
    }

    public void setmTasks(Task[] mTasks) {
        this.mTasks = mTasks;
    }

    private Task[] mTasks;

    public ArrayList<Photo> getmFeaturedPhotos() {
        return mFeaturedPhotos;
    }

    public void setmFeaturedPhotos(ArrayList<Photo> mFeaturedPhotos) {
        this.mFeaturedPhotos = mFeaturedPhotos;
    }

    private ArrayList<Photo> mFeaturedPhotos;

    public ArrayList<Photo> getmRecentPhotos() {
        return mRecentPhotos;
    }

    public void setmRecentPhotos(ArrayList<Photo> mRecentPhotos) {
        this.mRecentPhotos = mRecentPhotos;
    }

    private ArrayList<Photo> mRecentPhotos;

    public DiscoverEndlessScrollObj() {
    }

    /**
     * Placeholder row: only the type is set, and every payload getter returns null for it.
     */
    public static DiscoverEndlessScrollObj LoadingObject() {
        DiscoverEndlessScrollObj loadingObj = new DiscoverEndlessScrollObj();
        loadingObj.type = DiscoverEndlessScrollType.loading;
        return loadingObj;
    }

    /**
     * A single task is tagged dod and kept in mTask, while an array of tasks uses the tasks type
     * instead.
     */
    public DiscoverEndlessScrollObj(Task task) {
        this.type = DiscoverEndlessScrollType.dod;
        mTask = task;
    }

    public DiscoverEndlessScrollObj(Task[] tasks) {
        this.type = DiscoverEndlessScrollType.tasks;
        mTasks = tasks;
    }

    /**
     * fromRecent is unboxed, so passing null throws NullPointerException. When it is true the list
     * goes to mRecentPhotos; when false, to mFeaturedPhotos.
     */
    public DiscoverEndlessScrollObj(ArrayList<Photo> photoObjs, Boolean fromRecent) {
        //From featured photos or recent photos
        if (fromRecent) {
            this.type = DiscoverEndlessScrollType.recentPhotos;
            mRecentPhotos = photoObjs;
        } else {
            this.type = DiscoverEndlessScrollType.featuredPhoto;
            mFeaturedPhotos = photoObjs;
        }
    }

    /**
     * A single photo is always kept in mPhoto, even when tagged recentPhotos. A recentPhotos row
     * can therefore carry its data either here or in mRecentPhotos, depending on which constructor
     * built it.
     */
    public DiscoverEndlessScrollObj(Photo photoObj, Boolean fromTrending) {
        if (fromTrending) {
            this.type = DiscoverEndlessScrollType.trending;
        } else {
            this.type = DiscoverEndlessScrollType.recentPhotos;
        }
        mPhoto = photoObj;
    }

    public DiscoverEndlessScrollObj(User[] users) {
        type = DiscoverEndlessScrollType.user;
        mUsers = users;
    }
}
