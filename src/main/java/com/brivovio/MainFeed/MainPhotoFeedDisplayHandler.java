/*
 * Callbacks a feed screen implements to receive new photos and to act on scrolling to a position,
 * like toggles, flagging, sharing and deletion.
 */
package com.brivovio.MainFeed;

import com.brivovio.Models.Photo;

import java.util.ArrayList;

public interface MainPhotoFeedDisplayHandler {

    public void photosReturned(ArrayList<Photo> newPhotos);
    void scrollLayoutToPosition(int position);
    public void didToggleLike(int position);
    public void successfullyFlaggedPhoto();
    public void sharePhoto(Photo photo);
    public void deletePhotoAtPosition(Photo photo, int position);
}
