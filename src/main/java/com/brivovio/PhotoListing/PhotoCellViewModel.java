/*
 * Binds photo rows from a cursor into PhotoViewHolder cells. Each public overload builds a Photo
 * from the cursor's current row and sends taps on the image to a different listener. Both use
 * sharedPhotoBinding, which works out the image URL and cell size from the photo's aspect ratio
 * and the display metrics. The profile overload also shows a lock icon on unpublished photos.
 */
package com.brivovio.PhotoListing;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoAspectUrl;
import com.brivovio.UserProfile.UserProfileStatusManager;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class PhotoCellViewModel extends ODTAdapterViewModel {

    private DisplayMetrics mDisplayMetrics;

    public PhotoCellViewModel(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;

    }

    // region Cell Binding Methods EXTERNAL

    public void bindPhotoToViewHolder(final Context context, RecyclerView.ViewHolder holder, Cursor cursor, final PhotoListActions photoListActions){
        // The Photo is built at bind time and captured by the listener, so a later tap reports
        // this row even after the cursor has moved on.
        final Photo photo = new Photo(cursor);
        sharedPhotoBinding(context, photo, holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoListActions.photoWasSelected(photo);
            }
        });
    }

    public void bindPhotoToViewHolder(final Context context, RecyclerView.ViewHolder holder, Cursor cursor, final UserProfileStatusManager profileActions){
        final Photo photo = new Photo(cursor);
        sharedPhotoBinding(context, photo, holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileActions.photoWasSelected(photo);
            }
        });
        // Both branches set the visibility because holders are recycled and could still show the
        // previous photo's lock state.
        if (photo.getPublished()){
            ((PhotoViewHolder)holder).mLockImageView.setVisibility(View.GONE);
        } else {
            ((PhotoViewHolder)holder).mLockImageView.setVisibility(View.VISIBLE);
        }
    }

    // endregion


    //region Cell Binding Helpers

    private void sharedPhotoBinding(Context context, Photo photo, RecyclerView.ViewHolder holder, View.OnClickListener clickListener){
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        photoViewHolder.mImageView.setOnClickListener(clickListener);

        //set Photo Size and Image
        AspectRatio aspectRatio = photo.getImageSize();
        String imageUrl;
        RelativeLayout.LayoutParams layoutParams;
        // With an aspect ratio, PhotoAspectUrl gives both the URL to load and the pixel width and
        // height, which are rounded to whole pixels. Without one, the cell fills the parent's
        // width and wraps the image's height.
        if (aspectRatio != null){
            PhotoAspectUrl photoAspectUrl = new PhotoAspectUrl(mDisplayMetrics, aspectRatio, photo.getImageUrl(), 2);
            imageUrl = photoAspectUrl.imageUrl;
            layoutParams = new RelativeLayout.LayoutParams(Math.round(photoAspectUrl.photoLayoutWidth), Math.round(photoAspectUrl.photoHeight));
        } else {
            imageUrl = photo.getImageUrl();
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // The image reloads only when the URL differs from the one this view last loaded, so
        // rebinding the same photo in a recycled view skips the reload. The layout params below
        // are still applied on every bind.
        if (!imageUrl.equals(photoViewHolder.mImageView.mCurrentUrl)){
            setPhotoViewImage(photoViewHolder.mImageView, imageUrl, false, context);
            photoViewHolder.mImageView.mCurrentUrl = imageUrl;
        }
        photoViewHolder.mImageView.setLayoutParams(layoutParams);

    }

    //endregion
}
