/*
 * Shows a user's profile by hosting a UserProfileFragment, picking the user from how the activity
 * was started. A link's query string is treated as a username and looked up. A featured-user flag
 * fetches the first suggested user. Any other extras bundle goes straight to the fragment. The
 * lookups answer through the UserReturner callbacks, which wrap the user in a bundle under the key
 * "user" before the fragment is added.
 */
package com.brivovio.UserProfile;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.User;
import com.brivovio.R;

public class UserProfileActivity extends NavBackActivity implements UserReturner {

    public static final String INTENT_FEATURED_USER = "featuredUser";
    public Toolbar toolbar;
    private UserProfileActivityPresenter mPresenter;
    private Boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_user_profile);
        //Setup
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleColor));

        Uri url = getIntent().getData();
        mPresenter = new UserProfileActivityPresenter(this);
        // For a link whose query part is jane, getQuery returns jane and the title becomes @jane.
        // The title is set even when the query is null.
        if(url != null) { //Activity accessed from web url
            String username = url.getQuery();
            //Get a user for this username
            if(username != null)
                mPresenter.getUserForUsername(username.trim(), this);
            setBackArrow("@" + username, toolbar);
        } else {
            Bundle bundle = getIntent().getExtras();
            // With no link data and no extras, no fragment is added and the container stays empty.
            if(bundle != null) {
                if(bundle.getBoolean(INTENT_FEATURED_USER, false)) {
                    mPresenter.getFeaturedUser(this);
                    setBackArrow("Featured user", toolbar);
                } else {
                    setUpFragmentWithIntentBundle(bundle);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set so that fragment setup requested by a late lookup callback is skipped once the
        // activity is gone.
        isDestroyed = true;
    }

    /**
     * Handles setting up the fragment with the bundle passed to this activitys intent
     * @param bundle
     */
    private void setUpFragmentWithIntentBundle(Bundle bundle) {
        // Lookups call back asynchronously, so the activity may already be finishing or destroyed;
        // the fragment is added only when neither is true. commitAllowingStateLoss lets the commit
        // go ahead even after the instance state has been saved.
        if (!isFinishing() && !isDestroyed) {
            Fragment userFragment = new UserProfileFragment();
            userFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.userProfileLayoutContainer, userFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void userReturnedFromApi(User user) {
        Bundle bundle = new Bundle();
        // The key "user" is what the fragment receives as its arguments in this path, in place of
        // the original intent extras.
        bundle.putParcelable("user", user);
        setUpFragmentWithIntentBundle(bundle);
    }

    /**
     * When a lookup fails, no fragment is added and only the toolbar shows.
     */
    @Override
    public void noUserFound() {

    }
}
