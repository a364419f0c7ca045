package com.brivovio.CommonInterfaces;

import android.view.View;

/**
 * Interface for dealing with RecyclerView clicks
 */
public interface RecyclerViewOnClickListener {
  /**
   * Gets the clicked view and its list position.
   */
  void recyclerViewListClicked(View v, int position);
}
