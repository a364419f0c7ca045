package com.brivovio.UserListing;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.R;
import com.brivovio.UserProfile.UserListingStates;

public class UserListingActivity extends NavBackActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_listing);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A recreated activity already has the listing fragment restored from its saved state.
        if (savedInstanceState != null) {
            return;
        }

        // When opened from a link, the URI query is parsed as the resource id for a liked listing.
        // For example, a query of "42" lists likes for resource 42; a link without a numeric
        // query has nothing to list, so the screen closes.
        Uri data = getIntent().getData();
        if (data != null) {
            String dataQuery = data.getQuery();
            Bundle bundle = new Bundle();
            bundle.putString(UserListingFragment.INTENT_USER_LISTING_STATE, UserListingStates.likedListing.name());
            try {
                bundle.putInt(UserListingFragment.INTENT_RESOURCE_ID, Integer.parseInt(dataQuery));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            setFragmentWithBundle(bundle);
        }
        else {
            // Otherwise the launching intent's extras go to the fragment unchanged.
            Bundle bundle = this.getIntent().getExtras();
            setFragmentWithBundle(bundle);
        }
    }

    private void setFragmentWithBundle(Bundle bundle) {
        Fragment userListingFragment = new UserListingFragment();
        userListingFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.activity_user_listing, userListingFragment).commit();
    }
}
