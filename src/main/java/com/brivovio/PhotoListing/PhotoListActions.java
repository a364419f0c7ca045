/*
 * Callbacks a photo list uses to report a tapped photo and a newly loaded batch of photos.
 */
package com.brivovio.PhotoListing;

import com.brivovio.Models.Photo;

import java.util.ArrayList;

public interface PhotoListActions {

    void photoWasSelected(Photo photo);

    void photosWereLoaded(ArrayList<Photo> photos);
}
