/*
 * Row-tap callbacks from the activity adapter; comment and mention events pass their photo.
 */
package com.brivovio.Activity;

import com.brivovio.Models.Photo;
import com.brivovio.Models.User;

public interface MyActivitySelectionHandler {

	void didSelectComment(Photo photo);

	void didSelectPhoto(Photo photo);

	void didSelectUser(User user);
}
