/*
 * One entry of a featured list holding a task, a user or a photo. Each payload setter also sets
 * the type, so the type reflects whichever payload was set most recently.
 */
package com.brivovio.Models;

import com.brivovio.Featured.FeaturedItemType;

public class FeaturedItem {
    private FeaturedItemType type;
    private Task task;
    private User user;
    private Photo photo;

    public FeaturedItemType getType() {
        return type;
    }

    /**
     * Setting the type directly leaves the payloads untouched. Earlier payloads are never cleared,
     * so more than one can be non-null at once.
     */
    public void setType(FeaturedItemType type) {
        this.type = type;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.setType(FeaturedItemType.task);
        this.task = task;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.setType(FeaturedItemType.user);
        this.user = user;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.setType(FeaturedItemType.photo);
        this.photo = photo;
    }
}
