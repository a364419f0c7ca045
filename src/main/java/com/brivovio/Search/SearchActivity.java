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

    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("Search", toolbar);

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
        final ViewPager viewPager = (ViewPager) findViewById(R.id.searchViewPager);

        mTabLayout = (TabLayout) findViewById(R.id.searchTabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("PHOTOS"));
        mTabLayout.addTab(mTabLayout.newTab().setText("DOs"));
        mTabLayout.addTab(mTabLayout.newTab().setText("PEOPLE"));

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
