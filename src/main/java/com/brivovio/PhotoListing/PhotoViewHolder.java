/*
 * Holds the two image views of one photo grid cell, the photo image and the lock icon, looked up
 * once when the holder is created so binding can reuse them.
 */
package com.brivovio.PhotoListing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brivovio.MainFeed.ODTImageView;
import com.brivovio.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ODTImageView mImageView;
    public ImageView mLockImageView;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        mImageView = (ODTImageView) itemView.findViewById(R.id.photoListingImageView);
        mLockImageView = (ImageView) itemView.findViewById(R.id.photoListLockImageView);
    }
}
