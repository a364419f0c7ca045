/*
 * Callbacks for FeaturedUserPresenter's request results and task-cell taps, implemented by
 * FeaturedUserActivity.
 */
package com.brivovio.Discover.FeaturedUser;

import com.brivovio.Models.Task;
import com.brivovio.Models.User;

import java.util.ArrayList;

public interface FeaturedUserHandler {

    void userDidReturnFromApi(User user);
    void userDidReturnWithDetails(User user);
    void featuredTaskSelected(Task task);
    void tasksReturnedForUser(User user, ArrayList<Task> tasks);
}
