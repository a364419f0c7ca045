/*
 * Portrait screen with a back arrow that shows a photo feed. onCreate passes the intent extras to
 * PhotoLinearListPresenter. The presenter calls back displayFragmentWithArguments, either at once
 * or after a data fetch. That callback hides the progress bar and puts a MainPhotoFeedFragment
 * carrying the same bundle into the content layout.
 */
package com.brivovio.PhotoListing;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.R;

public class PhotoLinearListActivity extends NavBackActivity implements PhotoLinearList {

    /**
     * Extra keys read by PhotoLinearListPresenter.handleExtras.
     */
    public static String QUERY_STRING_FOR_LISTING = "queryStringForListing";
    public static String INTENT_SELECTED_PHOTO_ID = "selectedPhotoId";
    public static String INTENT_FROM_NOTIFICATION = "isFromNotification";

    private ProgressBar mProgressBar;
    private PhotoLinearListPresenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_linear_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("", toolbar);

        mProgressBar = (ProgressBar)findViewById(R.id.photoLoadingBar);
        // The presenter casts this context to PhotoLinearList, so the activity has to implement
        // that interface.
        mPresenter = new PhotoLinearListPresenter(this);
        // With null extras the presenter does nothing, so the progress bar stays visible and no
        // feed appears.
        mPresenter.handleExtras(getIntent().getExtras(), this);
    }

    // region Init Data

    @Override
    public void displayFragmentWithArguments(final Bundle arguments) {
        // Posted to the UI thread so the fragment transaction and view change work whichever
        // thread the presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                Fragment photoFeedFragment = new MainPhotoFeedFragment();
                photoFeedFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.linearListContentLayout, photoFeedFragment).commit();
            }
        });
    }

    // endregion
}
