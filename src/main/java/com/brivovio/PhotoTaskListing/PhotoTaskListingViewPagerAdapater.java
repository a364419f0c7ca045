/*
 * Supplies the two pages of the photo/task pager and creates a new fragment for whichever position
 * the pager asks for. Both fragments get the same resource id under their own id key. Both also
 * get the list-source enum, as its name string, under the shared
 * AppConstants.INTENT_LIST_RESOURCE_TYPE key.
 */
package com.brivovio.PhotoTaskListing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.PhotoListing.PhotoStaggeredListFragment;
import com.brivovio.TaskListing.TaskListFragment;

public class PhotoTaskListingViewPagerAdapater extends FragmentStatePagerAdapter {

    ListSourceTypeEnum listSourceTypeEnum;
    int resourceId;

    public PhotoTaskListingViewPagerAdapater(FragmentManager fm, int resourceId, ListSourceTypeEnum photoListEnum) {
        super(fm);
        this.resourceId = resourceId;
        this.listSourceTypeEnum = photoListEnum;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle;
        // Position 0 is the photo grid, and every other position gets the task list; with a count
        // of two, that is only position 1.
        if(position == 0) {
            bundle = new Bundle();
            bundle.putInt(PhotoStaggeredListFragment.PHOTO_LIST_RESOURCE_ID, resourceId);
            bundle.putString(AppConstants.INTENT_LIST_RESOURCE_TYPE, listSourceTypeEnum.name());
            fragment = new PhotoStaggeredListFragment();
            fragment.setArguments(bundle);
        } else {
            fragment = new TaskListFragment();
            bundle = new Bundle();
            bundle.putInt(TaskListFragment.TASK_LIST_RESOURCE_ID, resourceId);
            bundle.putString(AppConstants.INTENT_LIST_RESOURCE_TYPE, listSourceTypeEnum.name());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two tabs the activity adds.
        return 2;
    }
}
