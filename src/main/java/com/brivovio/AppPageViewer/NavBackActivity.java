/*
 * Gives subclasses a toolbar back arrow tinted with the app's orange color and an optional title,
 * and treats every options-menu selection as a back press. setBackArrow posts its work through
 * runOnUiThread so callers on any thread can use it, and it expects the support action bar to be
 * set already.
 */
package com.brivovio.AppPageViewer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brivovio.R;

public class NavBackActivity extends ODTActivity {


	public void setBackArrow(final String titleForBar, final Toolbar toolbar){

		// Get back arrow resource
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
				// SRC_ATOP keeps the arrow's shape but paints it in the tint color.
				upArrow.setColorFilter(getResources().getColor(R.color.eyeFiOrange), PorterDuff.Mode.SRC_ATOP);

				getSupportActionBar().setHomeAsUpIndicator(upArrow);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

				// Set back arrow
				getSupportActionBar().setHomeAsUpIndicator(upArrow);

				// Set title
				if (titleForBar != null) {
					getSupportActionBar().setTitle(titleForBar);
				}

				toolbar.setTitleTextColor(getResources().getColor(R.color.toolbarTitleColor));
			}
		});

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Handle the back button press
		onBackPressed();
		// Returning true marks the selection handled after going back.
		return true;
	}
}
