/*
 * Callback contract for a photo feed's tap actions, reporting which user, task or photo was chosen
 * and, where passed, its list position.
 */
package com.brivovio.MainFeed;

import android.view.View;

import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;

public interface MainPhotoFeedSelectionHandler {

    void didSelectUser(User u);

    void didSelectTask(Task t);

    void didSelectLikeButton(Photo p, int position);

    void didSelectComments(Photo p, Boolean shouldShowKeyboard);

    void didSelectActionButton(View sender, Photo p, int position);

}
