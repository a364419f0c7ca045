/*
 * Paged photo list response; setPhotos stores the given list by reference.
 */
package com.brivovio.Models;

import java.util.ArrayList;

public class PhotoListResponse extends ApiResponse { 

    public ArrayList<Photo> photos;

    public void setPhotos (final ArrayList<Photo> photos) {
      this.photos = photos;
    }
}
