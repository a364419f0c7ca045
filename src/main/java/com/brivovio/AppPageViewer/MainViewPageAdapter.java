/*
 * Supplies the five fragments behind the main tab pager, building a fresh fragment whenever the
 * pager asks for a position. Positions 0 to 3 map to feed, discover, task action and activity
 * fragments; any other position yields the logged-in user's profile.
 */
package com.brivovio.AppPageViewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivovio.Activity.MyActivityFragment;
import com.brivovio.Discover.EndlessScroll.DiscoverEndlessScrollFragment;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.Tasks.TaskActionFragment;
import com.brivovio.UserProfile.UserProfileFragment;

public class MainViewPageAdapter extends FragmentPagerAdapter {

    public MainViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (position == 0) {
            fragment = new MainPhotoFeedFragment();
        } else if (position == 1) {
            fragment = new DiscoverEndlessScrollFragment();
        } else if (position == 2) {
            fragment = new TaskActionFragment();
        } else if (position == 3) {
            fragment = new MyActivityFragment();
        } else {
            // Reached for position 4 and also for any out-of-range value, such as a negative one,
            // since no bound is checked.
            fragment = new UserProfileFragment();
            Bundle bundle = new Bundle();

            //The last tab shows the profile of the logged in user
            bundle.putBoolean("isMainUser", true);


            fragment.setArguments(bundle);
        }


        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the five tabs the controller activity adds, because tab and page
        // positions are kept in sync one to one.
        return 5;
    }


}
