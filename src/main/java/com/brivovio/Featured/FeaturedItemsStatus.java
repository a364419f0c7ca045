/*
 * Receiver for a finished featured list, ready for an adapter.
 */
package com.brivovio.Featured;

import com.brivovio.Models.FeaturedItem;

import java.util.ArrayList;

public interface FeaturedItemsStatus {
    void featuredItemsForAdapter(ArrayList<FeaturedItem> featuredItems);
}
