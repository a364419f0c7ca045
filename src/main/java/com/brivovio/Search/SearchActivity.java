/*
 * Screen that shows search results for the term passed in its start intent, split over three
 * swipeable pages with a matching tab strip. onCreate lays out the screen and toolbar and locks it
 * to portrait. It then builds the pager adapter from the term before the tabs, and the tabs are
 * wired to that pager in both directions.
 */
package com.brivovio.Search;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.R;

/**
 * Shows the results for the "searchTerm" extra as photos, DOs and people, one tab each.
 */
public class SearchActivity extends NavBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("Search", toolbar);

        // A missing extra yields null, which is handed to the adapter as the term.
        setUpViewPager(getIntent().getStringExtra("searchTerm"));
        setUpTabLayout();
    }

    private void setUpViewPager(String searchTerm) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.searchViewPager);
        viewPager.setAdapter(new SearchViewPagerAdapter(searchTerm, getSupportFragmentManager()));
    }

    /**
     * Tab order matches the adapter's page order: photos, DOs, people.
     */
    private void setUpTabLayout() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.searchViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.searchTabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("PHOTOS"));
        tabLayout.addTab(tabLayout.newTab().setText("DOs"));
        tabLayout.addTab(tabLayout.newTab().setText("PEOPLE"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab taps move the pager and page swipes select the tab, so both listeners are needed for
        // the two to stay in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }
}
