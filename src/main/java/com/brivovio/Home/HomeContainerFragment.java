/*
 * Hosts a two-tab home screen that swaps a shared container between a photo feed and a task feed.
 * Each feed fragment is created lazily on first request and then cached, so switching tabs reuses
 * the same instances. Once the view exists, the tabs are added, a selection listener is attached,
 * and the photo feed is placed as the initial content. The photo feed reports its scrolling back
 * to this fragment through the observer callback.
 */
package com.brivovio.Home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.MainFeed.MainFeedScrollObserver;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.R;
import com.brivovio.TaskHomeFeed.TaskHomeFeedFragment;

public class HomeContainerFragment extends Fragment implements MainFeedScrollObserver {
    private TabLayout tabLayout;

    private MainPhotoFeedFragment mMainPhotoFeedFragment;
    /**
     * Lazily builds the photo feed and registers this fragment as its scroll observer once, at
     * creation, so every later caller gets the same wired instance.
     */
    public MainPhotoFeedFragment getmMainPhotoFeedFragment() {
        if (mMainPhotoFeedFragment == null) {
            mMainPhotoFeedFragment = new MainPhotoFeedFragment();
            mMainPhotoFeedFragment.setmScrollObserver(this);
        }
        return mMainPhotoFeedFragment;
    }

    private TaskHomeFeedFragment mTaskHomeFeedFragment;
    /**
     * Lazily builds the task feed on first use and returns the cached instance afterwards.
     */
    public TaskHomeFeedFragment getmTaskHomeFeedFragment() {
        if (mTaskHomeFeedFragment == null) {
            mTaskHomeFeedFragment = new TaskHomeFeedFragment();
        }
        return mTaskHomeFeedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_home_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.homeTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));
        tabLayout.addTab(tabLayout.newTab().setText("DOs"));

        // Tabs are added before this listener is set, so adding them fires no callback and the
        // first content must be placed separately below.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment defaultContent = fragmentForTab(tab);
                // replace removes whatever feed is in the container, so only one feed is shown at
                // a time.
                getFragmentManager().beginTransaction().replace(R.id.homeFragmentContainer, defaultContent).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Shows the photo feed at start-up, matching the first tab added above.
        getFragmentManager().beginTransaction().replace(R.id.homeFragmentContainer, getmMainPhotoFeedFragment()).commit();

    }

    /**
     * Maps a tab to one of the two cached feed fragments by the tab's text.
     */
    private Fragment fragmentForTab(TabLayout.Tab tab) {
        if (tab.getText() == "Photos") {
            return getmMainPhotoFeedFragment();
        } else {
            return getmTaskHomeFeedFragment();
        }
    }

    @Override
    public void recyclerViewDidScroll(int yFactor) {

    }
}
