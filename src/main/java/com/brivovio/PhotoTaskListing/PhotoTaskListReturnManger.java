/*
 * Declares one no-argument callback, photosWereReturned, for implementers to handle.
 */
package com.brivovio.PhotoTaskListing;

public interface PhotoTaskListReturnManger {

    void photosWereReturned();
}
