/*
 * Sizes and loads images for featured cells from the screen's display metrics. bindTask widens a
 * task image to 90% of the screen width and loads the URL that PhotoAspectUrl picks for the view's
 * current height. bindPhoto sizes a photo view from the photo's aspect ratio when one is known. It
 * starts a load only when the URL differs from the one the view last loaded.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoAspectUrl;
import com.brivovio.Models.Task;
import com.brivovio.PhotoListing.PhotoViewHolder;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class FeaturedViewModel extends ODTAdapterViewModel {

    /**
     * Set once in the constructor and read on every bind; widthPixels drives the task image width.
     */
    DisplayMetrics mDisplayMetrics;

    public FeaturedViewModel(DisplayMetrics displayMetrics){
        mDisplayMetrics = displayMetrics;
    }

    public void bindTask(final Task task, final FeaturedTaskViewHolder viewHolder, Context context){
        // getHeight is the laid-out height, so it is 0 for a view that has not been through layout
        // yet.
        PhotoAspectUrl aspectUrl = new PhotoAspectUrl(mDisplayMetrics, viewHolder.mTaskImageView.getHeight(), task.getLeadPhotoUrl());

        //Set image width for Skyscraper imageview
        LinearLayout.LayoutParams cellImageViewparams = (LinearLayout.LayoutParams)viewHolder.mTaskImageView.getLayoutParams();
        // The product is truncated by the cast: a 1080 px wide screen gives (int)(972.0) = 972 px.
        cellImageViewparams.width = (int)(mDisplayMetrics.widthPixels * .9f);
        viewHolder.mTaskImageView.setLayoutParams(cellImageViewparams);

        setPhotoViewImage(viewHolder.mTaskImageView, aspectUrl.imageUrl, false, context);

        viewHolder.mTitleTextView.setText(task.getDescription());
    }

    public void bindPhoto(Photo photo, final PhotoViewHolder photoViewHolder, Context context) {

        AspectRatio aspectRatio = photo.getImageSize();

        String photoUrlString = photo.getImageUrl();

        RelativeLayout.LayoutParams params;

        // With no aspect ratio, the original URL is kept and the view fills the parent's width and
        // wraps its height. With one, PhotoAspectUrl gives both the URL and the pixel size, and
        // each dimension is rounded, so 512.6 becomes 513.
        if (aspectRatio != null) {
            PhotoAspectUrl aspectUrl = new PhotoAspectUrl(mDisplayMetrics, aspectRatio, photo.getImageUrl(), 2, true);
            photoUrlString = aspectUrl.imageUrl;
            params = new RelativeLayout.LayoutParams(Math.round(aspectUrl.photoLayoutWidth), Math.round(aspectUrl.photoHeight));
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Set the necessary parameters for the height and width of the cell. This way the cells will not pop in size.
        // Sometimes it is wrap_content mainly in the case of the task view.
        photoViewHolder.mImageView.setLayoutParams(params);

        // Comparing with mCurrentUrl avoids reloading the same image into a recycled view.
        // mCurrentUrl is updated only when a new load is started.
        if (!photoUrlString.equals(photoViewHolder.mImageView.mCurrentUrl)) {
            setPhotoViewImage(photoViewHolder.mImageView, photoUrlString, false, context);
            photoViewHolder.mImageView.mCurrentUrl = photoUrlString;
        }
    }
}
