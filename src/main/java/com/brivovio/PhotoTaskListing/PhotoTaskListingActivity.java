/*
 * Hosts a two-tab screen whose pages come from PhotoTaskListingViewPagerAdapater, pointed at
 * either one category or the trending list. onCreate reads the launching intent. A Parcelable
 * category under INTENT_CATEGORY wins over INTENT_IS_TRENDING, and its id and name feed the pager
 * and the back-arrow title. The pager gets its adapter before setUpTabLayout adds two listeners
 * that keep the tab strip and the pager on the same index.
 */
package com.brivovio.PhotoTaskListing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Category;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.R;

/**
 * <h1>PhotoTaskListingActivity</h1>
 * <p>
 * Container Activity that shows Photos and Do This for a category
 * or for trending photos.
 */
public class PhotoTaskListingActivity extends NavBackActivity {

    /**
     * Intent extra keys, of which a caller sets one. For INTENT_IS_TRENDING only the key's
     * presence is checked, never its value.
     */
    public static final String INTENT_CATEGORY = "category";
    public static final String INTENT_IS_TRENDING = "isTrending";
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_task_listing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, or with neither key, no adapter is set and only the tabs are added.
        if(extras != null) {
            if(intent.hasExtra(INTENT_CATEGORY)) {
                Category category = extras.getParcelable(INTENT_CATEGORY);
                // A null category under the key also leaves the pager without an adapter, and the
                // trending branch is not tried.
                if(category != null) {
                    setBackArrow(category.getName(), toolbar);
                    setUpViewPager(category.getId(), ListSourceTypeEnum.category);
                }
            } else if(intent.hasExtra(INTENT_IS_TRENDING)) {
                // Trending uses the fixed AppConstants.TRENDING_CATEGORY_ID as its resource id and
                // a fixed title.
                setUpViewPager(AppConstants.TRENDING_CATEGORY_ID, ListSourceTypeEnum.trending);
                setBackArrow("Trending", toolbar);
            }
        }

        // Runs in every case, after any adapter setup above.
        setUpTabLayout();
    }

    /**
     * sets up the viewpager
     *
     * @param resouceId the id of the listed resource, e.g. a category id
     * @param photoListEnum enum of types of lists
     */
    private void setUpViewPager(int resouceId, ListSourceTypeEnum photoListEnum) {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.photoTaskListingViewPager);
        PhotoTaskListingViewPagerAdapater adapater = new PhotoTaskListingViewPagerAdapater(
                getSupportFragmentManager(), resouceId, photoListEnum);
        viewPager.setAdapter(adapater);
    }

    /**
     * SetUps the TabLayout for viewing task list and staggered list grid
     */
    private void setUpTabLayout() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.photoTaskListingViewPager);

        mTabLayout = (TabLayout) findViewById(R.id.photoTaskListingTabLayout);
        // Tab order must match the adapter: index 0 is the photo list and index 1 the task list,
        // and both have exactly two entries.
        mTabLayout.addTab(mTabLayout.newTab().setText("PHOTOS"));
        mTabLayout.addTab(mTabLayout.newTab().setText("DOs"));

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page at the same index.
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
                // Swiping selects the matching tab. With two tabs and two pages, getTabAt finds a
                // tab at each position the pager reports.
                TabLayout.Tab tab = mTabLayout.getTabAt(position);
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
