/*
 * Callbacks that the Discover feed's rows and cells invoke on taps, searches and follow changes,
 * each passing the item involved.
 */
package com.brivovio.Discover.EndlessScroll;

import android.support.v7.widget.SearchView;

import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;

public interface DiscoverEndlessSelectionHandler {
    void selectViewDOD();

    void selectedDOD();

    void didSelectFeaturedTask(Task task);

    void didSelectFeaturedPhoto(Photo item);

    void didSelectUser(User user);

    void didSelectRecentPhoto(Photo photo);

    void didSelectTrendingPhoto(Photo photo);

    void didEnterSearch(SearchView searchView, String searchTerm);

    void didFollowUser(User user);

    void didUnfollowUser(User user);
}
