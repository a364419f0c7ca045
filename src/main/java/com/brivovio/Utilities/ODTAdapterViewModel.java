/*
 * Loads a remote image URL into an ImageView, using Glide for avatars and Picasso otherwise. A
 * null or empty URL, or a null view or context, does nothing and leaves whatever image the view
 * already shows.
 */
package com.brivovio.Utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivovio.R;
import com.squareup.picasso.Picasso;

public class ODTAdapterViewModel {

    protected void setPhotoViewImage(ImageView imageView,
                                     String photoURL,
                                     Boolean isAvatar,
                                     Context context) {
        if (photoURL != null && context != null && imageView != null && !photoURL.isEmpty()) {
            if (isAvatar) {
                // Avatars show the default avatar drawable while loading, skip the fade animation
                // and cache both source and transformed images on disk.
                Glide.with(context).load(photoURL).dontAnimate().placeholder(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            } else {
                Picasso.with(context).load(photoURL).into(imageView);
            }
        }
    }

    protected void setPhotoViewImageWithGlide(ImageView imageView, String photoURL, Context context) {
        if (photoURL != null && context != null && imageView != null && !photoURL.isEmpty()) {
            Glide.with(context).load(photoURL).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

}
