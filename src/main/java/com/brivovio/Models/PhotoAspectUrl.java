package com.brivovio.Models;

import android.util.DisplayMetrics;

import com.brivovio.Utilities.AspectRatio;

/**
 * Computes the on-screen size of a photo and the sized image URL to request.
 */
public class PhotoAspectUrl {

    public String imageUrl;

    public float photoLayoutWidth;

    public float photoHeight;

    public  PhotoAspectUrl (final DisplayMetrics metrics, final AspectRatio aspect, final String url, final int photosPerRow) {
        // The screen width is split between the photos of a row. This is integer division, so
        // 1081 / 2 gives 540; at 4:3 the height is 540 / 4 * 3 = 405.
        this.photoLayoutWidth = metrics.widthPixels / photosPerRow;

        float height = this.photoLayoutWidth / aspect.width * aspect.height;

        this.photoHeight = height;

        // Requested image width depends on whether one or two photos fit per row
        float width = 202.0f;

        // Requests a width of 414 for one photo per row and 202 otherwise. The height keeps the
        // aspect: 202 at 4:3 gives 151.5, which rounds to 152.
        if (photosPerRow == 1) {
            width = 414.0f;
        }

        height = width / aspect.width * aspect.height;

        this.imageUrl = url + "?w=" + Math.round (width) + "&h=" + Math.round (height) + "&dpr=1";
    }

    public  PhotoAspectUrl (final DisplayMetrics metrics, final AspectRatio aspect, final String url, final int photosPerRow, final Boolean forFeaturedCarousel) {
        // Carousel integration (300dp high)
        this.photoHeight = this.dpToPixels(metrics, 300.0f);

        this.photoLayoutWidth = this.photoHeight / aspect.height * aspect.width;

        this.imageUrl = url + "?w=" + this.photoLayoutWidth + "&h=" + this.photoHeight + "&dpr=1";
    }

    public PhotoAspectUrl (final DisplayMetrics metrics, final float height, final String url) {
        this.photoLayoutWidth = metrics.widthPixels;
        this.imageUrl = url + "?w=414&h=" + height + "&dpr=1";
    }

  private float pixelsToDp (final float px, final DisplayMetrics metrics) {
    float xdpi = metrics.xdpi;
    float divider = xdpi / DisplayMetrics.DENSITY_DEFAULT;
    return px / divider;
  }

    private float dpToPixels (final DisplayMetrics metrics, final float dp) {

        final float scale = metrics.density;

        return (dp *scale + 0.5f);
    }
}
