/*
 * Supplies the three tabs of a search screen: position 0 is a staggered photo list, 1 a task list,
 * and any other position a user listing. Each fragment is created new with the same search term
 * and the search list source type in its arguments.
 */
package com.brivovio.Search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.PhotoListing.PhotoStaggeredListFragment;
import com.brivovio.TaskListing.TaskListFragment;
import com.brivovio.UserListing.UserListingFragment;
import com.brivovio.UserProfile.UserListingStates;

public class SearchViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set only in the constructor, so showing a different term needs a new adapter; pages already
     * created keep the arguments they were given.
     */
    private String mSearchTerm;

    public SearchViewPagerAdapter(String searchTerm, FragmentManager fm) {
        super(fm);

        mSearchTerm = searchTerm;

    }


    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        bundle.putString("searchTerm", mSearchTerm);
        bundle.putString(AppConstants.INTENT_LIST_RESOURCE_TYPE, ListSourceTypeEnum.search.name());


        Fragment fragment;

        if (position == 0) {
            fragment = new PhotoStaggeredListFragment();
            fragment.setArguments(bundle);

        } else if (position == 1) {
            fragment = new TaskListFragment();
            fragment.setArguments(bundle);

        } else {
            // Only the user listing also gets a userListingState of search. Positions past 2 would
            // land here too, but getCount keeps the pager to positions 0 to 2.
            bundle.putString("userListingState", UserListingStates.search.name());
            fragment = new UserListingFragment();
            fragment.setArguments(bundle);
        }


        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
