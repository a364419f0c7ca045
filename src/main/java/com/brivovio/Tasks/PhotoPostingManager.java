/*
 * Callbacks through which photo posting reports a new post, an update, or a failure message.
 */
package com.brivovio.Tasks;

import com.brivovio.Models.Photo;

public interface PhotoPostingManager {

    public void photoSuccessfullyPosted(Photo publishedPhoto);

    public void photoSuccessfullyUpdated();

    public void postingWasNotSuccessful(String message);

}
