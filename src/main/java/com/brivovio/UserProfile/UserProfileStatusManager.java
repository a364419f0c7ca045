/*
 * Callbacks a profile screen implements, so presenters and the header cell can report loaded data
 * and user taps on profile elements.
 */
package com.brivovio.UserProfile;

import android.view.View;

import com.brivovio.Models.Photo;
import com.brivovio.Models.User;

public interface UserProfileStatusManager {

    void userReturnedFromApi(User user);

    void photosLoadedForUser(User user);

    void didSelectEditButton(User user, View sharedView);

    void didSelectFollowings(User user);

    void didSelectFollowers(User user);

    void didSelectCompletedTasks(User user);

    void didSelectUnFollowUser(User user);

    void didSelectFollowUser(User user);

    void photoWasSelected(Photo photo);
}
