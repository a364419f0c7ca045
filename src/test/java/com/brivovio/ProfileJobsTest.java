/*
 * Drives the activity tab, profiles, follower and following lists, edit profile, edit account,
 * notification settings, support mail and push notifications under Robolectric against the backend
 * that JobTest starts. Each test first makes its data by calling the backend directly with the
 * tokens of freshly signed-up users, then logs in as the tester, walks the screens with the
 * helpers below, and checks what is shown, what the local database holds and which requests
 * reached the backend. The helpers row, find and pickMenuItem search the live view trees, while
 * waitFor polls until network results have been drawn. backend.requests() lists each request as a
 * string of method and path.
 */
package com.brivovio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.CreateEditProfile.CreateEditProfileActivity;
import com.brivovio.TaskListing.TaskListingActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.UserListing.UserListingActivity;
import com.brivovio.UserProfile.EditAccountActivity;
import com.brivovio.UserProfile.ManageNotificationsActivity;
import com.brivovio.UserProfile.UserProfileActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: activity tab, profiles, follower lists, edit profile and account, notification settings,
 * support and push. What a test needs is made on the backend as other people's devices would make it.
 */
public class ProfileJobsTest extends JobTest {

    /**
     * Every user made by newUser gets this password, and logIn and token(String) use it for the
     * tester too.
     */
    private static final String PW = "password1";

    @Test
    public void myActivityListsEventsPagesAndOpensThePhotoOrTheProfile() throws Exception {
        // The events are made from a new user's side: a photo of the tester's, 20 comments on it,
        // a follow, a like, and a photo whose caption mentions @tester.
        int mine = photo(token("tester"), "Sunny");
        String other = newUser(), token = token(other);
        comments(token, mine, 20);
        follows(other);
        // The like is a GET to photos/{id}/like.
        call("GET", "photos/" + mine + "/like", token, null);
        photo(token, "Hello @tester");

        TabViewPageControllerActivity tabs = logIn("tester", PW);
        // Tab index 3 is the page that holds myActivityRecyclerView.
        openTab(tabs, 3);
        row(tabs, R.id.myActivityRecyclerView, other + " mentioned you:");
        // The comments are numbered 0 to 19, so "Nice 19" is the last one posted.
        row(tabs, R.id.myActivityRecyclerView, other + " said: Nice 19");
        row(tabs, R.id.myActivityRecyclerView, other + " started following you.").performClick();
        // A follow event opens UserProfileActivity with the follower passed as the parcelable
        // "user" extra.
        assertEquals(other, ((User) started(tabs, UserProfileActivity.class).getParcelableExtra("user")).getUsername());

        row(tabs, R.id.myActivityRecyclerView, other + " Ok'd your photo.").performClick();
        PhotoLinearListActivity photos = follow(tabs, PhotoLinearListActivity.class);
        // A like event opens the photo list with a query that selects only that photo's id.
        assertEquals(QueryStringBuilder.selectPhotoById(mine), photos.getIntent().getStringExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING));
        row(photos, R.id.photoFeedRecyclerView, "Sunny");

        RecyclerView list = (RecyclerView) tabs.findViewById(R.id.myActivityRecyclerView);
        // Twenty-three events were made (20 comments, a follow, a like and a mention); scrolling
        // past the end must both request page 2 of the feed and grow the adapter beyond 21 rows.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() > 21 && backend.requests().contains("GET /api/v2/users/5/activity_feed?page=2"));
    }

    @Test
    public void myProfileShowsCountsAndPhotosWithALockOnPrivateOnesPagesAndRefreshes() throws Exception {
        String tester = token("tester");
        for (int i = 0; i < 4; i++)
            photo(tester, "Public " + i);
        Thread.sleep(1100); // the grid orders by second: the private photo comes first
        photo(tester, null);
        TabViewPageControllerActivity tabs = profileTab("tester");
        // The expected counts come from the backend's view of user 5, read with the tester's
        // token.
        JSONObject me = user(tester, "5");
        // Each count view shows the number, a space, a line break and the label.
        assertEquals(me.getInt("following_count") + " \nFOLLOWING", text(tabs, R.id.userProfileFollowingCountTextView));
        assertEquals(me.getInt("tasks_count") + " \nDOs", text(tabs, R.id.userProfileDosCountTextView));

        RecyclerView grid = (RecyclerView) tabs.findViewById(R.id.userProfileRecyclerView);
        // Lays the screen out on each poll until the grid has a holder at position 2; position 1
        // then holds the newest, private photo with its lock shown, and position 2 a public one
        // without it.
        waitFor(() -> { layOut(tabs); return grid.findViewHolderForLayoutPosition(2) != null; });
        assertEquals(View.VISIBLE, grid.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.photoListLockImageView).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.photoListLockImageView).getVisibility());
        grid.scrollBy(0, 10000);
        // Scrolling to the bottom must make the profile ask for page 1 of the user's photos.
        waitFor(() -> backend.requests().contains("GET /api/v2/users/5/photos?page=1"));

        // The new follower is added only after the screen has loaded, so the header keeps the old
        // count until the pull refreshes it.
        follows(newUser());
        pullToRefresh(tabs, R.id.profileSwipeLayout);
        // The expected count is the followers count read before the follow, plus one.
        waitFor(() -> { layOut(tabs); return text(tabs, R.id.userProfileFollowersCountTextView).equals((me.getInt("followers_count") + 1) + " \nFOLLOWERS"); });
    }

    @Test
    public void nameLinkOpensThatUsersProfile() throws Exception {
        String other = newUser();
        follows(other);
        TabViewPageControllerActivity tabs = logIn("tester", PW);
        openTab(tabs, 3);
        View row = row(tabs, R.id.myActivityRecyclerView, other + " started following you.");

        // The name in the message is a URLSpan whose address is the app's user scheme with the
        // username as its query.
        clickLink((TextView) row.findViewById(R.id.myActivityMessageTextView), "com.brivovio.user://username/?" + other);
        Intent link = nextStarted(tabs);
        // The link intent names no class; the package manager must resolve it to
        // UserProfileActivity, which shows that the intent filter matches the link.
        assertEquals(UserProfileActivity.class.getName(), tabs.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Counted before the profile opens, so the count after its destroy can be compared with
        // it.
        int receivers = receivers(tabs);
        // The resolved class is set on the link intent, which keeps its data, so the profile can
        // be built from it.
        ActivityController<UserProfileActivity> opened = Robolectric.buildActivity(UserProfileActivity.class, link.setClass(tabs, UserProfileActivity.class)).setup();
        UserProfileActivity profile = opened.get();
        waitFor(() -> { layOut(profile); return profile.findViewById(R.id.userProfileEditProfileButton) != null; });
        assertEquals("@" + other, profile.getSupportActionBar().getTitle());
        // On another user's profile the header button reads FOLLOW where one's own reads EDIT
        // PROFILE.
        assertEquals("FOLLOW", text(profile, R.id.userProfileEditProfileButton));
        // Closed, the profile leaves none of its broadcast receivers behind.
        opened.pause().stop().destroy();
        assertEquals(receivers, receivers(tabs));
    }

    @Test
    public void countsListFollowersAndFollowingAndAFollowThereMovesMyFollowingCount() throws Exception {
        String other = newUser();
        follows(other);
        TabViewPageControllerActivity tabs = profileTab("tester");
        click(tabs, R.id.userProfileFollowingCountTextView);
        UserListingActivity following = follow(tabs, UserListingActivity.class);
        // anna is among the users the tester follows in the backend's data.
        row(following, R.id.userListingRecyclerView, "@anna");

        click(tabs, R.id.userProfileFollowersCountTextView);
        UserListingActivity followers = follow(tabs, UserListingActivity.class);
        assertEquals("Followers", followers.getSupportActionBar().getTitle());
        View row = row(followers, R.id.userListingRecyclerView, "@" + other);
        // The locally stored main user before the follow, whose counts the follow and unfollow are
        // compared against.
        User before = mainUser();
        // The follow and unfollow requests are matched by the other user's numeric id, read from
        // the backend.
        String path = "PUT /api/v2/users/" + user(null, other).getInt("id");
        row.findViewById(R.id.userFollowUnfollowButton).performClick();
        waitFor(() -> backend.requests().contains(path + "/follow"));
        // Once the follow request is out, the stored main user's following count must be one
        // higher while its followers count stays the same.
        assertEquals(before.getFollowingCount() + 1, (int) mainUser().getFollowingCount());
        assertEquals(before.getFollowersCount(), mainUser().getFollowersCount());
        row.findViewById(R.id.userFollowUnfollowButton).performClick();
        waitFor(() -> backend.requests().contains(path + "/unfollow"));
        // The unfollow brings the stored following count back to where it started.
        assertEquals(before.getFollowingCount(), mainUser().getFollowingCount());

        // A tap on the row itself, not its button, opens that user's profile.
        row.performClick();
        assertEquals(other, ((User) started(followers, UserProfileActivity.class).getParcelableExtra("user")).getUsername());
    }

    @Test
    public void dosCountListsTheUsersDosAndATapOpensTheDo() throws Exception {
        // Logs in only for the session; anna's profile is then opened from a user link rather than
        // through the tabs.
        logIn("tester", PW);
        UserProfileActivity anna = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.brivovio.user://username/?anna"))).setup().get();
        waitFor(() -> { layOut(anna); return anna.findViewById(R.id.userProfileDosCountTextView) != null; });
        click(anna, R.id.userProfileDosCountTextView);
        TaskListingActivity dos = follow(anna, TaskListingActivity.class);
        row(dos, R.id.taskListingRecyclerView, "Cook something you have never tasted before.");
        row(dos, R.id.taskListingRecyclerView, "Photograph a reflection in a puddle.").performClick();
        // The tapped Do reaches TaskOverviewActivity as a parcelable Task with id 101.
        assertEquals(101, ((Task) started(dos, TaskOverviewActivity.class).getParcelableExtra(TaskOverviewActivity.INTENT_TASK)).getId());
    }

    @Test
    public void editProfileSavesNameLocationAvatarAndBannerAndUpdatesTheHeader() throws Exception {
        TabViewPageControllerActivity tabs = profileTab("tester");
        // Edit Profile is reached through the menu that the header button opens.
        pickMenuItem(tabs, "Edit Profile");
        Intent editing = nextStarted(tabs);
        // The started intent is kept, so the edit screen's result can later be handed back to the
        // tabs with it.
        CreateEditProfileActivity edit = Robolectric.buildActivity(CreateEditProfileActivity.class, editing).setup().get();
        // The form starts from the full name the backend holds.
        assertEquals(user(null, "5").getString("full_name"), text(edit, R.id.createProfileNameEditText));

        // Part of the nano clock in base 36 makes the name differ from run to run, so the check
        // cannot pass on an earlier run's data.
        String name = "Tess " + Long.toString(System.nanoTime() % 100000, 36);
        type(edit, R.id.createProfileNameEditText, name);
        type(edit, R.id.createProfileLocationEditText, "Hamburg");
        // Each picture must come back under the file name the app asked the source screen to
        // write.
        choosePicture(edit, R.id.createProfileAvatarImageView, AppConstants.PROFILE_IMAGE_FILE_PATH);
        choosePicture(edit, R.id.createBannerPhotoRequestContainer, AppConstants.BANNER_IMAGE_FILE_PATH);
        // A first save against a dead address must fail and leave the form open, so the save that
        // follows shows that a retry still works.
        saveOffline(edit, R.id.nextButton);
        click(edit, R.id.nextButton);
        waitFor(edit::isFinishing);

        JSONObject saved = user(null, "5");
        assertEquals(name + " Hamburg", saved.getString("full_name") + " " + saved.getString("locale"));
        // The backend names stored images with "u" for avatars or "b" for banners, followed by the
        // user id.
        assertTrue(saved.getString("profile_image_url").contains("/images/u5-"));
        assertTrue(saved.getString("banner_image_url").contains("/images/b5-"));
        // Hands the edit screen's result back to the tabs as if it had just returned, which must
        // redraw the header.
        shadowOf(tabs).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> { layOut(tabs); return text(tabs, R.id.userProfileNameTextView).equals(name); });
        assertEquals("Hamburg", text(tabs, R.id.userProfileLocationTextView));
    }

    @Test
    public void editAccountRefusesBadValuesThenSavesANewEmailAndPassword() throws Exception {
        // A fresh user, so that changing its email and password leaves the tester untouched.
        String name = newUser();
        TabViewPageControllerActivity tabs = profileTab(name);
        EditAccountActivity account = editAccount(tabs);
        // newUser signs every user up with the username at example.com.
        assertEquals(name + "@example.com", text(account, R.id.editAccountEmailTextView));
        // The show-password icon keeps the field a text field.
        click(account, R.id.editAccountShowPasswordImageView);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) account.findViewById(R.id.editAccountPasswordTextView)).getInputType());
        // Both values must be refused: each field shows an error and the screen stays open.
        type(account, R.id.editAccountEmailTextView, "no-at-sign");
        type(account, R.id.editAccountPasswordTextView, "short");
        click(account, R.id.saveButton);
        assertNotNull(((TextView) account.findViewById(R.id.editAccountEmailTextView)).getError());
        assertNotNull(((TextView) account.findViewById(R.id.editAccountPasswordTextView)).getError());
        assertFalse(account.isFinishing());
        // The refused password is not stored, so Edit Profile's SAVE still signs its request with the old one.
        assertEquals(PW, SharedPreferencesManager.getPassword(account));
        pickMenuItem(tabs, "Edit Profile");
        CreateEditProfileActivity edit = Robolectric.buildActivity(CreateEditProfileActivity.class, nextStarted(tabs)).setup().get();
        type(edit, R.id.createProfileNameEditText, "Edna Edit");
        click(edit, R.id.nextButton);
        waitFor(edit::isFinishing);
        // The edit reached the backend, so the old password still signed the request.
        assertEquals("Edna Edit", user(null, name).getString("full_name"));

        type(account, R.id.editAccountEmailTextView, "new-" + name + "@example.com");
        // Typing on the keyboard clears the field's error, as TextView does for key events.
        ((TextView) account.findViewById(R.id.editAccountEmailTextView)).setError(null);
        type(account, R.id.editAccountPasswordTextView, "password2");
        // Again a failed save first, to show that the retry still goes through.
        saveOffline(account, R.id.saveButton);
        click(account, R.id.saveButton);
        waitFor(account::isFinishing);
        // The new password must give a token, and the email read with that token must be the new
        // one.
        assertEquals("new-" + name + "@example.com", user(token(name, "password2"), name).getString("email"));
    }

    @Test
    public void editAccountConnectsAndDisconnectsFacebookAndTwitter() throws Exception {
        EditAccountActivity account = editAccount(profileTab("tester"));
        String connectFacebook = account.getString(R.string.connect_with_facebook), connectTwitter = account.getString(R.string.connect_with_twitter);
        // The finally block clears the device accounts even when an assertion fails, so the next
        // test starts signed out.
        try {
            // The accounts that the Facebook and Twitter logins find on the device when their
            // containers are tapped.
            LoginManager.setDeviceAccount(new JSONObject("{\"id\":\"5005\",\"first_name\":\"Test\"}"));
            Twitter.setDeviceAccount(new com.twitter.sdk.android.core.models.User(5006L, "tester_tw", "Test User", "Berlin", null, null));
            // Each tap toggles the network: the first connects, the second disconnects, and
            // disconnecting Facebook must also clear its current access token.
            click(account, R.id.facebookContainer);
            waitFor(() -> text(account, R.id.editAccountCountWithFacebookTextView).equals("LOGOUT OF FACEBOOK"));
            click(account, R.id.facebookContainer);
            assertEquals(connectFacebook, text(account, R.id.editAccountCountWithFacebookTextView));
            assertNull(AccessToken.getCurrentAccessToken());

            click(account, R.id.twitterContainer);
            waitFor(() -> text(account, R.id.editAccountCountWithTwitterTextView).equals("LOGOUT OF TWITTER"));
            click(account, R.id.twitterContainer);
            assertEquals(connectTwitter, text(account, R.id.editAccountCountWithTwitterTextView));
            // Twitter is connected a second time to show that reconnecting after a logout works.
            click(account, R.id.twitterContainer);
            waitFor(() -> text(account, R.id.editAccountCountWithTwitterTextView).equals("LOGOUT OF TWITTER"));
        } finally {
            LoginManager.setDeviceAccount(null);
            Twitter.setDeviceAccount(null);
        }
    }

    @Test
    public void notificationSwitchesStartFromTheStoredSettingsAndAreSentOnLeaving() throws Exception {
        // The stored setting turns on likes and mentions before the screen opens.
        call("PUT", "users/5", token("tester"), "{\"settings\":{\"push_notifications\":\"likes, mentions\"}}");
        TabViewPageControllerActivity tabs = profileTab("tester");
        pickMenuItem(tabs, "Manage Notifications");
        ActivityController<ManageNotificationsActivity> screen = Robolectric.buildActivity(ManageNotificationsActivity.class, nextStarted(tabs)).setup();
        // The order of the switches fixes the order of the digits in the pattern below.
        int[] switches = {R.id.manageNotifIAmFeaturedTrendingSwitch, R.id.manageNotifPhotoReceiveSwitch, R.id.manageNotifMyPhotoReceiveCommentsSwitch,
                R.id.manageNotifMyIAmMentionedSwitch, R.id.manageNotifIGetFollowersSwitch, R.id.manageNotifSomeoneDoesMyDoSwitch, R.id.manageNotifDODSwitch};
        StringBuilder on = new StringBuilder();
        for (int id : switches)
            on.append(((Switch) screen.get().findViewById(id)).isChecked() ? 1 : 0);
        // Only the second and fourth switches are on, the ones that stand for likes and mentions
        // in the stored setting.
        assertEquals("0101000", on.toString());

        // Turns likes off and the Do of the day on; leaving the screen must then store "mentions,
        // dotd" locally at once and send it to the backend.
        click(screen.get(), R.id.manageNotifPhotoReceiveSwitch);
        click(screen.get(), R.id.manageNotifDODSwitch);
        // Pausing alone must be enough to send the settings.
        screen.pause();
        assertEquals("mentions, dotd", mainUser().getSettings().getPushNotifications());
        waitFor(() -> user(null, "5").getJSONObject("settings").getString("push_notifications").equals("mentions, dotd"));
    }

    @Test
    public void contactSupportAndSendFeedbackOpenTheMailChooser() throws Exception {
        TabViewPageControllerActivity tabs = profileTab("tester");
        pickMenuItem(tabs, "Contact Support");
        // Each item opens a chooser wrapping a SENDTO mail intent with its own subject.
        assertMail(nextStarted(tabs), "EXAMPLEAPP Support Request");
        pickMenuItem(tabs, "Send Feedback");
        assertMail(nextStarted(tabs), "About the EXAMPLEAPP app");
    }

    @Test
    public void pushForALikeOpensThePhotoAlsoWhenItIsStoredForTheProfile() throws Exception {
        String tester = token("tester");
        int mine = photo(tester, "Pushed");
        String token = token(newUser());
        call("GET", "photos/" + mine + "/like", token, null);
        // Right after the like, the newest event is the like, so its id is the one the push
        // carries.
        int like = newestEventId(tester);
        // Newer events fill the activity feed's first page, so the activity tab does not store this photo.
        comments(token, photo(tester, "Spare"), 20);
        logIn("tester", PW);
        // The photo must already be stored locally for the profile when the push arrives.
        assertTrue(storedForProfile(mine));

        // A Photo push with the like's event id must lead to the photo list, flagged as opened
        // from a notification, after the app has fetched the event from the backend.
        PhotoLinearListActivity photos = follow(openPush("Photo", like), PhotoLinearListActivity.class);
        assertTrue(photos.getIntent().getBooleanExtra(PhotoLinearListActivity.INTENT_FROM_NOTIFICATION, false));
        row(photos, R.id.photoFeedRecyclerView, "Pushed");
        assertTrue(backend.requests().contains("GET /api/v2/events/" + like));
    }

    @Test
    public void pushForAFollowOpensTheProfileAndForADoOpensTheDo() throws Exception {
        String other = newUser();
        follows(other);
        // The id of the follow event, taken while it is still the newest.
        int followed = newestEventId(token("tester"));
        logIn("tester", PW);
        TabViewPageControllerActivity tabs = openPush("User", followed);
        assertEquals(other, ((User) started(tabs, UserProfileActivity.class).getParcelableExtra("user")).getUsername());
        // A Task push carries the Do's id 101 itself rather than an event id, and the Do screen
        // receives it as a string.
        tabs = openPush("Task", 101);
        assertEquals("101", started(tabs, TaskOverviewActivity.class).getStringExtra(TaskOverviewActivity.INTENT_TASK_ID));
    }

    /**
     * Logs in, selects tab index 4 and waits until the header button reads EDIT PROFILE, which
     * marks one's own profile as loaded.
     */
    private static TabViewPageControllerActivity profileTab(String username) throws Exception {
        TabViewPageControllerActivity tabs = logIn(username, PW);
        openTab(tabs, 4);
        waitFor(() -> { layOut(tabs); return tabs.findViewById(R.id.userProfileEditProfileButton) != null
                && text(tabs, R.id.userProfileEditProfileButton).equals("EDIT PROFILE"); });
        return tabs;
    }

    /** Taps save with the network down: the save fails, its dialog goes and the screen stays for another try. */
    private static void saveOffline(Activity screen, int save) throws Exception {
        // An address the backend does not serve, so the save's request fails.
        AppConstants.API_BASE_URL = "http://127.0.0.1:1/";
        click(screen, save);
        // The latest dialog is the saving dialog that the click showed.
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        // Restored before the assertion, so the next save in the test reaches the backend.
        AppConstants.API_BASE_URL = backend.baseUrl();
        assertFalse(screen.isFinishing());
    }

    /** How many receivers are registered for local broadcasts. */
    private static int receivers(Context context) throws Exception {
        // LocalBroadcastManager keeps its registered receivers in the private map mReceivers; the
        // map's size is the count.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        return ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(context))).size();
    }

    private static EditAccountActivity editAccount(TabViewPageControllerActivity tabs) throws Exception {
        pickMenuItem(tabs, "Edit Account");
        return follow(tabs, EditAccountActivity.class);
    }

    private static void openTab(TabViewPageControllerActivity tabs, int position) {
        ((TabLayout) tabs.findViewById(R.id.mainTabLayout)).getTabAt(position).select();
        // Lets the pager switch pages, after which the layout makes the new page's rows.
        idle();
        layOut(tabs);
    }

    /** Taps EDIT PROFILE on the profile header, then the item of the menu it opens. */
    private static void pickMenuItem(Activity screen, String title) {
        click(screen, R.id.userProfileEditProfileButton);
        // The menu opens in a window of its own, so the root view of each window is searched for a
        // ListView.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class, null);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // An item matches when String.valueOf of the adapter item equals the title.
                if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        fail("no menu item " + title);
    }

    /** The photo source screen's answer: the picture, saved under the file name it was given. */
    private static void choosePicture(Activity screen, int id, String file) throws Exception {
        click(screen, id);
        Intent source = nextStarted(screen);
        // The source screen is told where to write through the "resultFilePath" extra, which must
        // be the expected file name.
        assertEquals(file, source.getStringExtra("resultFilePath"));
        try (FileOutputStream out = screen.openFileOutput(file, 0)) {
            // Writes an 8 by 8 PNG to the app's private files under that name.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the started screen with RESULT_OK and the same path, as the photo source screen
        // does.
        shadowOf(screen).receiveResult(source, Activity.RESULT_OK, new Intent().putExtra("resultFilePath", file));
        idle();
    }

    /** Delivers a push as Parse does, checks its notification and taps it: the tabs it leads to. */
    private static TabViewPageControllerActivity openPush(String subject, int eventId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The payload holds an alert and an extra with the event id, as a string, and the subject
        // type.
        String data = "{\"alert\":\"News\",\"extra\":{\"event_id\":\"" + eventId + "\",\"subject_type\":\"" + subject + "\"}}";
        // A broadcast with Parse's receive action, limited to the app's package, which the app's
        // receiver turns into a notification.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        idle();
        Notification notification = null;
        // The notification is picked by the data saved in its content intent; with several
        // matches, the last one wins.
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (data.equals(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("com.parse.Data")))
                notification = shown;
        assertEquals(R.drawable.notification_small, notification.getSmallIcon().getResId());
        assertEquals(app.getResources().getColor(R.color.eyeFiOrange), notification.color);

        // The tap: the notification's broadcast, delivered to the receiver with a context that records the
        // launch (Robolectric records none for a TaskStackBuilder). Parse's analytics call it queues stays offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent[] start = new Intent[1];
        // The override catches startActivitiesAsUser and keeps the last intent of the stack, the
        // activity meant to be on top.
        new ODTParsePushBroadcastReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                start[0] = intents[intents.length - 1];
                return 0;
            }
        }, shadowOf(notification.contentIntent).getSavedIntent());
        // The tap must reopen the app through StartUpActivity with the push data unchanged.
        assertEquals(StartUpActivity.class.getName(), start[0].getComponent().getClassName());
        assertEquals(data, start[0].getStringExtra("com.parse.Data"));
        // StartUpActivity then goes on to the tabs, which act on the push.
        return follow(Robolectric.buildActivity(StartUpActivity.class, start[0]).setup().get(), TabViewPageControllerActivity.class);
    }

    /** Drags the list down from its top, as a person pulls to refresh, while the screen draws its frames. */
    private static void pullToRefresh(Activity screen, int id) throws Exception {
        View layout = screen.findViewById(id), decor = screen.getWindow().getDecorView();
        // Every event shares one timestamp; only the positions change.
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves in steps of 20 px down to y 700, then up there: one long downward
        // drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 100, 0));
        for (int y = 120; y <= 700; y += 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 240, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, 700, 0));
        // mDrawingTime lives in the private attach info of an attached view, reached by reflection
        // on the field's type.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            // Each frame as the display draws it: the frame's time, then the drawing, which runs the animations.
            drawingTime.setLong(attachInfo.get(decor), SystemClock.uptimeMillis());
            decor.draw(frame);
            // Moves the main looper's clock on by a second after each frame, so work posted with a
            // delay during the refresh runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Scrolls through the list, as a person looks for it, to the row that shows the text. */
    private static View row(Activity screen, int id, String text) throws Exception {
        View[] row = new View[1];
        waitFor(() -> {
            RecyclerView list = (RecyclerView) screen.findViewById(id); // a pushed screen makes its list later
            // Each position is scrolled to and laid out before its holder is looked up, since a
            // RecyclerView holds views only for laid-out positions; the loop stops at the first
            // match.
            for (int i = 0; list != null && i < list.getAdapter().getItemCount() && row[0] == null; i++) {
                list.scrollToPosition(i);
                layOut(screen);
                RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(i);
                // A row matches when any TextView in it contains the text.
                if (holder != null && find(holder.itemView, TextView.class, text) != null)
                    row[0] = holder.itemView;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The first view of the type in the tree (a TextView showing the text, when one is given). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth first: the view itself before its children, and children in order; with a text,
        // the view is cast to TextView and matched when its text contains it.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text)))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Like follow, but returns the checked intent without building the screen.
     */
    private static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertMail(Intent chooser, String subject) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme and the scheme-specific part joined again give the mailto address.
        assertEquals("mailto:help@exampleapp.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static User mainUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The main user is read from the database under the id that shared preferences hold after
        // login.
        return AppDAO.getInstance().getMainUser(SharedPreferencesManager.getMainUserId(app), app);
    }

    private static boolean storedForProfile(int photoId) {
        // Photos stored for user 5, the tester.
        Cursor photos = AppDAO.getInstance().getPhotosForUser(5, RuntimeEnvironment.getApplication());
        while (photos.moveToNext())
            if (photos.getInt(photos.getColumnIndex("photo_id")) == photoId)
                return true;
        return false;
    }

    /** Signs up a new user with the password PW and returns its username. */
    private static String newUser() throws Exception {
        // The nano clock in base 36 makes each username differ across runs.
        String name = "u" + Long.toString(System.nanoTime(), 36);
        call("POST", "users", null, "{\"username\":\"" + name + "\",\"password\":\"" + PW + "\",\"email\":\"" + name + "@example.com\"}");
        return name;
    }

    private static String token(String username) throws Exception {
        return token(username, PW);
    }

    /** The user follows the tester. */
    private static void follows(String username) throws Exception {
        // The follower's own token signs the follow of user 5.
        call("PUT", "users/5/follow", token(username), "{}");
    }

    /** A user as the backend gives it (by id or username) to the token's user, or to the tester. */
    private static JSONObject user(String token, String key) throws Exception {
        // With a null token the tester's token is used.
        return new JSONObject(call("GET", "users/" + key, token == null ? token("tester") : token, null)).getJSONObject("user");
    }

    /** Uploads a photo to the uncategorised DO (out of other lists and searches): published with the caption, or kept private when there is none. */
    private static int photo(String token, String caption) throws Exception {
        // A multipart body with boundary "b", which the "--b" rule in call turns into the right
        // content type; its only part is the image field.
        String part = "--b\r\nContent-Disposition: form-data; name=\"photo[image]\"; filename=\"p.png\"\r\n\r\npicture\r\n--b--\r\n";
        // The new photo's id comes from the photo object in the answer.
        int id = new JSONObject(call("POST", "tasks/27369/photos", token, part)).getJSONObject("photo").getInt("id");
        if (caption != null)
            call("PUT", "photos/" + id, token, "{\"published\":true,\"comments_attributes\":[{\"text\":\"" + caption + "\",\"caption\":true}]}");
        return id;
    }

    private static void comments(String token, int photoId, int count) throws Exception {
        for (int i = 0; i < count; i++)
            call("POST", "photos/" + photoId + "/comments", token, "{\"text\":\"Nice " + i + "\"}");
    }

    private static int newestEventId(String token) throws Exception {
        // The first event of the feed's first page is taken as the newest.
        return new JSONObject(call("GET", "users/5/activity_feed", token, null)).getJSONArray("events").getJSONObject(0).getInt("id");
    }

    /** A call to the backend; the body's type follows from its first character. */
    private static String call(String method, String path, String token, String body) throws Exception {
        // For example "{...}" goes as application/json, "--b..." as multipart with boundary b, and
        // anything else as form-urlencoded; a null body sends neither a body nor a type.
        return call(method, path, token, body == null ? null : body.startsWith("{") ? "application/json"
                : body.startsWith("--b") ? "multipart/form-data; boundary=b" : "application/x-www-form-urlencoded",
                body == null ? null : body.getBytes(UTF_8));
    }
}
