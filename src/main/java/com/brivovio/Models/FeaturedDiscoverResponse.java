/*
 * Holds featured users, photos and tasks as arrays. The constructor stores all three through the
 * setters, and each array is kept by reference, so later changes the caller makes to an array are
 * visible here.
 */
package com.brivovio.Models;

public class FeaturedDiscoverResponse {

    private User[] mUsers;

    public User[] getmUsers() {
        return mUsers;
    }

    public void setmUsers(User[] mUsers) {
        this.mUsers = mUsers;
    }

    private Task[] mTasks;

    public Task[] getmTasks() {
        return mTasks;
    }

    public void setmTasks(Task[] mTasks) {
        this.mTasks = mTasks;
    }

    private Photo[] mPhotos;

    public Photo[] getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(Photo[] mPhotos) {
        this.mPhotos = mPhotos;
    }

    public FeaturedDiscoverResponse(User[] users, Photo[] photos, Task[] tasks) {
        setmUsers(users);
        setmPhotos(photos);
        setmTasks(tasks);
    }
}
