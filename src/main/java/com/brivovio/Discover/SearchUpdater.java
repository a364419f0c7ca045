/*
 * Callback for when the user submits a search from an EditText.
 */
package com.brivovio.Discover;

import android.widget.EditText;

public interface SearchUpdater {
    void didEnterSearch(EditText searchBox);
}
