/*
 * Subclass of ODTAdapterViewModel that adds no members of its own.
 */
package com.brivovio.Discover;

import com.brivovio.Utilities.ODTAdapterViewModel;

public class FeaturedUserCellViewModel extends ODTAdapterViewModel {
}
