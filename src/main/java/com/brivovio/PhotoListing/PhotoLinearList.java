/*
 * Lets the presenter ask its screen to show the photo feed built from a bundle of arguments.
 */
package com.brivovio.PhotoListing;

import android.os.Bundle;

public interface PhotoLinearList {

    void displayFragmentWithArguments(Bundle arguments);
}
