/*
 * Supplies the five text pages of an onboarding pager. Each instantiateItem call inflates a new
 * page, adds it to the container and sets its title and detail text from the position. destroyItem
 * removes that same view. The inflated view itself is the key object the pager keeps, which is why
 * isViewFromObject compares by identity.
 */
package com.brivovio.Onboarding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovio.R;

public class OnboardingViewPagerAdapter extends PagerAdapter {

    private Context mContext;


    public OnboardingViewPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false and then added by hand, because the pager only shows
        // views added to the container.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.onboarding_pager_view, collection, false);
        collection.addView(layout);
        TextView titleView = (TextView)layout.findViewById(R.id.onboardingTitleViewTextView);
        TextView detailView = (TextView)layout.findViewById(R.id.onboardingDetailTextView);

        // Any position outside 0–4 would keep the layout's default text; getCount limits the pager
        // to those five.
        switch (position){
            case 0:
                titleView.setText(R.string.made_to_create);
                detailView.setText(R.string.made_to_create_detail_text);
                break;
            case 1:
                titleView.setText(R.string.editing_tools);
                detailView.setText(R.string.editing_tools_detail_text);
                break;
            case 2:
                titleView.setText(R.string.curated_discovery);
                detailView.setText(R.string.curated_discovery_detail_text);
                break;
            case 3:
                titleView.setText(R.string.powerful_searching);
                detailView.setText(R.string.powerful_searching_detail_text);
                break;
            case 4:
                titleView.setText(R.string.effortless_design);
                detailView.setText(R.string.effortless_design_detail_text);
                break;
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title.
        return "";
    }
}
