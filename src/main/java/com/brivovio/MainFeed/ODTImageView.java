package com.brivovio.MainFeed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that carries the URL last asked for, so callers can skip loading it again.
 */
public class ODTImageView extends ImageView {

    public String mCurrentUrl;

    public ODTImageView(Context context) {
        super(context);
    }

    public ODTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ODTImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
