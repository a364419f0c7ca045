/*
 * Callbacks through which a featured list reports taps on photos, users and tasks, and follow or
 * unfollow actions on a user.
 */
package com.brivovio.Featured;

import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;

public interface FeaturedDiscoverSelectionHandler {
    void didSelectPhoto(Photo photo);
    void didSelectUser(User user);
    void didUnFollowUser(User user);
    void didSelectTask(Task task);
    void didFollowUser(User user);
}
