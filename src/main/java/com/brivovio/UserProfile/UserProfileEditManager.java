/*
 * Callbacks for profile settings actions; UserProfileFragment implements them and hands itself to
 * its presenter.
 */
package com.brivovio.UserProfile;

public interface UserProfileEditManager {

    void didSelectEditProfile();

    void didSelectEditAccount();

    void didSelectContactSupport();

    void didSelectSendFeedback();

    void didSelectManageNotifications();

    void didSelectLogout();

}
