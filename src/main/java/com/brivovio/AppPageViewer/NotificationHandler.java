package com.brivovio.AppPageViewer;

import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;

/**
 * Interface to allow the AppPageController to correctly react to a type and action of a notification
 */
public interface NotificationHandler {

    /**
     * Called from TabViewPagePresenter's event lookup. showActivityView is the fallback when
     * nothing else can be shown.
     */
    public void showPhoto(Photo photo);
    public void showUserProfile(User user);
    public void showTask(Task task);
    public void showActivityView();

}
