/*
 * Robolectric tests drive the Discover list, search, follow buttons, the DO overview, the category
 * and trending listings, the curated grid and the featured-user screen, then compare what the
 * views hold with the same data fetched straight from the server through api(...). Each test logs
 * in, reaches views through small helpers (row scrolls a position into view and lays it out, rows
 * filters by view type, inner takes the side-scrolling list inside a Discover row, ids reads ids
 * from a cursor-backed adapter) and checks request counts taken from backend.requests(). Two
 * pieces of state are shared: the static pagedDo id, created lazily once per JVM, and
 * AppConstants.API_BASE_URL, which some tests point at an unreachable address and restore in a
 * finally block. The follow tests make their taps in pairs, so a run that passes leaves the
 * follows as they began.
 */
package com.brivovio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Discover.FeaturedUser.FeaturedUserActivity;
import com.brivovio.Featured.FeaturedDiscoverActivity;
import com.brivovio.Models.Category;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoApiManager;
import com.brivovio.PhotoListing.PhotoStaggeredListFragment;
import com.brivovio.PhotoTaskListing.PhotoTaskListingActivity;
import com.brivovio.PhotoTaskListing.PhotoTaskListingApiManager;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.Search.SearchActivity;
import com.brivovio.TaskHomeFeed.TaskHomeFeedApiManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.TaskOverview.TaskOverviewAdapter;
import com.brivovio.UserListing.UserListingActivity;
import com.brivovio.UserProfile.UserProfileActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of issue 11: Discover, search, follow and unfollow, a DO and its sharing, and the
 * screens that only an Intent opens. Ben's follows are changed here and put back.
 */
public class DiscoverJobsTest extends JobTest {

    /** Discover's row types (DiscoverEndlessScrollAdapter). */
    private static final int USERS = 2, PHOTO = 3, TASKS = 4, FEATURED_PHOTOS = 5, LOADER = 6;
    /** A DO with 21 photos, in the hidden category so no DO list shows it; made once a JVM. */
    private static int pagedDo;

    @Test
    public void discoverShowsTheDayPeopleDosPhotosAndOpensTheDayDo() throws Exception {
        Activity tabs = logIn("ben", "ben-pass1");
        RecyclerView list = discover(tabs);
        // The condition needs exactly one people row, one DO row and one featured-photo row; plain
        // photo rows are checked after it with only a lower bound, since their number depends on
        // the recent photos.
        waitFor(() -> rows(list, USERS).size() == 1 && rows(list, TASKS).size() == 1 && rows(list, FEATURED_PHOTOS).size() == 1);
        assertTrue(rows(list, PHOTO).size() >= 16);
        // Position 2 of the people row is the person the profile test below also opens.
        assertEquals("Carla Diaz", text(row(tabs, inner(tabs, list, USERS, R.id.featuredUserHorizontalRecyclerView), 2), R.id.featuredSideUserNameTextView));
        assertEquals(2, inner(tabs, list, TASKS, R.id.endlessScrollTaskRecyclerView).getAdapter().getItemCount());
        assertEquals(4, inner(tabs, list, FEATURED_PHOTOS, R.id.endlessScrollFeaturedPhotoRecyclerView).getAdapter().getItemCount());

        // The day's DO is fetched straight from the API so the header text is compared with the
        // server's value, not with a literal.
        String dod = api("GET", "tasks/daily", "ben", null).getJSONObject("task").getString("description");
        // Position 0 of Discover is the header that carries the day's DO.
        TextView day = (TextView) row(tabs, list, 0).findViewById(R.id.taskOverViewDescriptionTextView);
        assertEquals(dod, day.getText().toString());
        // The click only queues the start of TaskOverviewActivity; idle runs that work before
        // follow takes the started screen.
        day.performClick();
        idle();
        Activity overview = follow(tabs, TaskOverviewActivity.class);
        // Row 0 of the overview grid is its header, so its description must become the same day's
        // DO.
        waitFor(() -> dod.equals(text(row(overview, grid(overview), 0), R.id.taskOverViewDescriptionTextView)));
    }

    @Test
    public void discoverPagesAtTheBottomRefreshesAndReloadsAfterTheBackground() throws Exception {
        // Called before Discover loads, so its 21 published photos already exist among the recent
        // photos that the wait below counts.
        pagedDo();
        // Registered before logging in, so the tabs screen and every screen started after it are
        // recorded.
        List<Activity> started = trackStartedScreens();
        Activity tabs = logIn("ben", "ben-pass1");
        RecyclerView list = discover(tabs);
        waitFor(() -> rows(list, PHOTO).size() >= 40 && rows(list, USERS).size() == 1);
        // The first page's item count includes the trailing loader row, which the insert check
        // below relies on.
        int firstPage = list.getAdapter().getItemCount();
        List<Integer> insertedAt = new ArrayList<>();
        // Added only after the first page is in, so the list records just the inserts made by
        // paging.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { insertedAt.add(start); }
        });
        // A layout pass is needed before scrollBy, because a list that has not been laid out does
        // not scroll.
        layOut(tabs);
        // The large offset clamps to the bottom of the list, which asks for the next page of
        // recent photos.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        assertTrue(backend.requests().contains("GET /api/v2/photos/?page=2"));
        // With more pages to come, the last row after paging is again the loader.
        assertEquals(LOADER, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
        // The page went in where the loader was, and the list was told so.
        assertEquals(Arrays.asList(firstPage - 1), insertedAt);

        quiet();
        // Scrolls back to the top, since a SwipeRefreshLayout starts a refresh only when its list
        // cannot scroll further up.
        row(tabs, list, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabs.findViewById(R.id.endlessScrollSwipeLayout);
        // Counted before the pull, so exactly one new request for the day's DO is expected from
        // it.
        int daily = count("GET /api/v2/tasks/daily");
        pullDown(swipe);
        // After the refresh the list is back to the size of the first page and the spinner has
        // stopped.
        waitFor(() -> list.getAdapter().getItemCount() == firstPage && !swipe.isRefreshing());
        assertEquals(daily + 1, count("GET /api/v2/tasks/daily"));
        // Bound again by the refresh, each side-scrolling row keeps its 2px gap.
        assertEquals(2, gap(tabs, list, USERS, R.id.featuredUserHorizontalRecyclerView));
        assertEquals(2, gap(tabs, list, TASKS, R.id.endlessScrollTaskRecyclerView));
        assertEquals(2, gap(tabs, list, FEATURED_PHOTOS, R.id.endlessScrollFeaturedPhotoRecyclerView));
        // Taken after the refresh, so the reload below must add exactly one more request for the
        // first page.
        int firstRecent = count("GET /api/v2/photos/?page=1");

        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        // Iterates over a copy because onActivityStopped removes each screen from started while
        // this loop runs.
        for (Activity screen : new ArrayList<>(started)) {
            screens.callActivityOnPause(screen);
            screens.callActivityOnStop(screen);
        }
        // Restart, start and resume bring the tabs back as if from the background, with every
        // other screen left stopped.
        screens.callActivityOnRestart(tabs);
        screens.callActivityOnStart(tabs);
        screens.callActivityOnResume(tabs);
        // daily + 2 is the count from before the pull, plus one from the refresh and one from this
        // reload.
        waitFor(() -> count("GET /api/v2/tasks/daily") == daily + 2);
        // The reload starts the recent photos again from their first page.
        waitFor(() -> count("GET /api/v2/photos/?page=1") == firstRecent + 1);
    }

    @Test
    public void searchShowsPhotosAndDosForTheTermAndANewSearchOnlyItsOwn() throws Exception {
        // settle waits for the first loads of the tabs, so their stored DOs cannot overwrite rows
        // the search list has tagged.
        Activity tabs = settle(logIn("tester", "password1"));
        SearchActivity search = search(tabs, "puddle");
        RecyclerView photos = (RecyclerView) search.findViewById(R.id.photoRecyclerView);
        // The server's own search results; the wait below compares them as sets, so only
        // membership counts, not order.
        List<Object> found = values(api("POST", "photos/search", "tester", "{\"query\":\"puddle\"}").getJSONArray("photos"), "id");
        waitFor(() -> new HashSet<>(ids(photos, "photo_id")).equals(new HashSet<>(found)));

        ((TabLayout) search.findViewById(R.id.searchTabLayout)).getTabAt(1).select();
        RecyclerView dos = (RecyclerView) search.findViewById(R.id.taskListingRecyclerView);
        waitFor(() -> ids(dos, "task_id").contains(101));
        // The row is located by the id's position in the cursor, not at a fixed index.
        View cell = row(search, dos, ids(dos, "task_id").indexOf(101));
        assertEquals("Photograph a reflection in a puddle.", text(cell, R.id.taskListingTextView));
        assertEquals("By Anna Berg in Street", text(cell, R.id.taskListingByUserTextView));

        // A second search from the same tabs opens a new search screen, whose DO list must hold
        // only the new term's results.
        RecyclerView next = (RecyclerView) search(tabs, "light").findViewById(R.id.taskListingRecyclerView);
        waitFor(() -> ids(next, "task_id").contains(106));
        assertFalse(ids(next, "task_id").contains(101));
    }

    @Test
    public void followAndUnfollowFromDiscoverPeopleRow() throws Exception {
        Activity tabs = logIn("ben", "ben-pass1");
        RecyclerView list = discover(tabs);
        // Position 0 started out followed, so the tap unfollows; position 2 started out not
        // followed, so the tap follows.
        assertEquals(R.drawable.following_button, tapFollow(tabs, list, 0));
        assertEquals(R.drawable.follow_button, tapFollow(tabs, list, 2));
        // Checked on the server, since the button image changes as soon as it is tapped.
        waitFor(() -> benFollows().contains("carla") && !benFollows().contains("anna"));

        // Pulled to refresh, the row shows the server's follows again, and both are taken back.
        row(tabs, list, 0);
        // Counted before the pull, so the wait below sees the refetch of the people row that the
        // refresh causes.
        int fetched = count("GET /api/v2/feature_groups/1/users");
        pullDown((SwipeRefreshLayout) tabs.findViewById(R.id.endlessScrollSwipeLayout));
        waitFor(() -> count("GET /api/v2/feature_groups/1/users") > fetched);
        // After the refresh each button shows the server's state, and each tap reverses the change
        // made above.
        assertEquals(R.drawable.follow_button, tapFollow(tabs, list, 0));
        assertEquals(R.drawable.following_button, tapFollow(tabs, list, 2));
        waitFor(() -> !benFollows().contains("carla") && benFollows().contains("anna"));

        // Tapped again before the row is bound anew, the button undoes its last tap.
        assertEquals(R.drawable.follow_button, tapFollow(tabs, list, 2));
        waitFor(() -> benFollows().contains("carla"));
        assertEquals(R.drawable.following_button, tapFollow(tabs, list, 2));
        waitFor(() -> !benFollows().contains("carla"));
    }

    @Test
    public void followAndUnfollowFromAProfileHeader() throws Exception {
        Activity tabs = logIn("ben", "ben-pass1");
        RecyclerView list = discover(tabs);
        waitFor(() -> rows(list, USERS).size() == 1);
        // Tapping the name at position 2 of the people row opens that person's profile.
        row(tabs, inner(tabs, list, USERS, R.id.featuredUserHorizontalRecyclerView), 2).findViewById(R.id.featuredSideUserNameTextView).performClick();
        idle();
        // The profile is built from the Intent the tap started, and its controller is kept so the
        // lifecycle can be driven below.
        ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class, nextStarted(tabs)).setup();
        Activity profile = screen.get();
        RecyclerView header = (RecyclerView) profile.findViewById(R.id.userProfileRecyclerView);
        // The follow button lives in the header, row 0 of the profile list.
        TextView button = (TextView) row(profile, header, 0).findViewById(R.id.userProfileEditProfileButton);
        assertEquals("FOLLOW", button.getText().toString());
        button.performClick();
        assertEquals("FOLLOWING", button.getText().toString());
        waitFor(() -> benFollows().contains("carla"));

        // Back on the screen, the header is fetched again and shows the follow.
        String followers = api("GET", "users/4", "ben", null).getJSONObject("user").getInt("followers_count") + " \nFOLLOWERS";
        // Leaving and returning to the screen is what fetches the header again.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> followers.equals(text(row(profile, header, 0), R.id.userProfileFollowersCountTextView)));
        // Looked up again, since the reloaded header may be bound to a different row view.
        button = (TextView) row(profile, header, 0).findViewById(R.id.userProfileEditProfileButton);
        assertEquals("FOLLOWING", button.getText().toString());
        button.performClick();
        assertEquals("FOLLOW", button.getText().toString());
        waitFor(() -> !benFollows().contains("carla"));
    }

    @Test
    public void followAndUnfollowFromAUserList() throws Exception {
        Activity tabs = logIn("ben", "ben-pass1");
        ((TabLayout) tabs.findViewById(R.id.mainTabLayout)).getTabAt(4).select();
        // Each try lays out the tabs again, because the tab's page gets its views only when laid
        // out.
        waitFor(() -> { layOut(tabs); return tabs.findViewById(R.id.userProfileFollowingCountTextView) != null; });
        // Tapping the following count opens the list of people the user follows.
        click(tabs, R.id.userProfileFollowingCountTextView);
        Activity followings = follow(tabs, UserListingActivity.class);
        RecyclerView users = (RecyclerView) followings.findViewById(R.id.userListingRecyclerView);
        waitFor(() -> users.getAdapter().getItemCount() >= 2);
        int i = 0;
        while (!"@tester".equals(text(row(followings, users, i), R.id.userFriendListingUsernameTextView))) i++;
        ImageView tester = (ImageView) row(followings, users, i).findViewById(R.id.userFollowUnfollowButton);
        assertEquals(R.drawable.following_button, image(tester));
        // The tap unfollows the account and the next one follows it again, so the follow list ends
        // unchanged.
        tester.performClick();
        assertEquals(R.drawable.follow_button, image(tester));
        waitFor(() -> !benFollows().contains("tester"));
        tester.performClick();
        assertEquals(R.drawable.following_button, image(tester));
        waitFor(() -> benFollows().contains("tester"));
    }

    @Test
    public void viewADoFromDiscoverWithRecentAndPopularPhotosAndDoIt() throws Exception {
        Activity tabs = logIn("tester", "password1");
        RecyclerView list = discover(tabs);
        waitFor(() -> rows(list, TASKS).size() == 1);
        // Opens the first DO in Discover's DO row.
        row(tabs, inner(tabs, list, TASKS, R.id.endlessScrollTaskRecyclerView), 0).performClick();
        idle();
        Activity overview = follow(tabs, TaskOverviewActivity.class);
        RecyclerView grid = grid(overview);
        // The DO's recent photos as the server gives them, in order.
        JSONArray recent = api("GET", "tasks/101/photos", "tester", null).getJSONArray("photos");
        // Unlike the set checks elsewhere, the recent grid must match the server's order exactly,
        // and the header must also show the category line.
        waitFor(() -> ids(grid, "photo_id").equals(values(recent, "id")) && "in Street".equals(text(row(overview, grid, 0), R.id.taskOverViewCategoryTextView)));
        View header = row(overview, grid, 0);
        assertEquals("Photograph a reflection in a puddle.", text(header, R.id.taskOverViewDescriptionTextView));
        // The done count shown must equal the number of recent photos the server returned.
        assertEquals("DONE " + recent.length() + " TIMES", text(header, R.id.taskOverViewDoneCountTextView));

        ((TabLayout) header.findViewById(R.id.taskOverviewRecentPopularTabLayout)).getTabAt(1).select();
        List<Object> popular = values(api("GET", "tasks/101/photos/trending", "tester", null).getJSONArray("photos"), "id");
        // Compared as sets right after the tab change, with no wait.
        assertEquals(new HashSet<>(popular), new HashSet<>(ids(grid, "photo_id")));

        // Do This starts the camera for a result.
        row(overview, grid, 0).findViewById(R.id.taskOverViewDoThisButton).performClick();
        Intent camera = shadowOf(overview).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Feeding back an OK result with a file path makes the overview start the next screen,
        // which must carry the same DO.
        shadowOf(overview).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("resultFilePath", "camera_image.jpg"));
        assertEquals(101, ((Task) nextStarted(overview).getParcelableExtra("currentTask")).getId());
    }

    @Test
    public void doGridPagesAndADeletedDoSaysSo() throws Exception {
        logIn("tester", "password1");
        // pagedDo's 21 photos are one more than fit in a first page of 20.
        Activity overview = openDo(pagedDo());
        RecyclerView grid = grid(overview);
        waitFor(() -> ids(grid, "photo_id").size() == 20);
        layOut(overview);
        // Scrolling to the bottom asks for page 2, which brings the one remaining photo.
        grid.scrollBy(0, 100000);
        waitFor(() -> ids(grid, "photo_id").size() == 21);
        assertTrue(backend.requests().contains("GET /api/v2/tasks/" + pagedDo + "/photos?page=2"));

        // The server answers this id with no DO, so the screen shows its deleted message.
        Activity gone = openDo(999999);
        // The log-in's review prompt is a framework AlertDialog; the DO screen's answer is the support one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("It looks like this DO has been deleted!", text(dialog.findViewById(android.R.id.content), android.R.id.message));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(gone.isFinishing());
    }

    @Test
    public void doOpenedByItsIdShowsThatDoAndAGridWithoutRowsShowsItsHeader() throws Exception {
        logIn("tester", "password1");
        // Given only the id, as a string under INTENT_TASK_ID instead of a Task, the screen must
        // still load that DO.
        Activity overview = Robolectric.buildActivity(TaskOverviewActivity.class,
                new Intent().putExtra(TaskOverviewActivity.INTENT_TASK_ID, "102")).setup().get();
        String description = api("GET", "tasks/102", "tester", null).getJSONObject("task").getString("description");
        waitFor(() -> description.equals(text(row(overview, grid(overview), 0), R.id.taskOverViewDescriptionTextView)));

        // An adapter with a null cursor stands for a grid with no photo rows.
        grid(overview).setAdapter(new TaskOverviewAdapter(overview, null, new DisplayMetrics()));
        layOut(overview);
        // Even with no cursor the grid lays out exactly one child, its header.
        assertEquals(1, grid(overview).getChildCount());
    }

    @Test
    public void doPageAskedForBeforeTheTabChangesStaysWithItsList() throws Exception {
        logIn("tester", "password1");
        Activity overview = openDo(pagedDo());
        RecyclerView grid = grid(overview);
        waitFor(() -> ids(grid, "photo_id").size() == 20);
        quiet();
        // Looked up once the DO has loaded, when the header has its tabs.
        TabLayout tabs = (TabLayout) row(overview, grid, 0).findViewById(R.id.taskOverviewRecentPopularTabLayout);
        // Holding the database keeps the recent page's answer from being handled until the tab has changed.
        SQLiteDatabase db = AppDAO.getInstance().getWriteableDb(overview);
        // The transaction is ended without setTransactionSuccessful, so it commits nothing; it
        // only holds the database while the page's answer arrives.
        db.beginTransaction();
        try {
            // The scroll asks for page 2 of the recent photos while the tab is still on recent.
            grid.scrollBy(0, 100000);
            waitFor(() -> backend.requests().contains("GET /api/v2/tasks/" + pagedDo + "/photos?page=2"));
            // The tab changes while the answer for the recent page is still held back by the open
            // transaction.
            tabs.getTabAt(1).select();
        } finally {
            db.endTransaction();
        }
        // All 21 photos end up stored under the DO's recent list, so the page asked for before the
        // switch was kept with that list.
        waitFor(() -> AppDAO.getInstance().getPhotoCursorForTask(pagedDo, true, overview).getCount() == 21);
        quiet();
        layOut(overview);
        // Scrolling up and then down again on the popular tab makes the popular list ask for its
        // own second page.
        grid.scrollBy(0, -100000);
        grid.scrollBy(0, 100000);
        waitFor(() -> backend.requests().contains("GET /api/v2/tasks/" + pagedDo + "/photos/trending?page=2"));
    }

    @Test
    public void closedScreensStopListeningForBroadcasts() throws Exception {
        logIn("tester", "password1");
        // Each screen is built through setup, so each has registered its local broadcast
        // receivers.
        ActivityController<TabViewPageControllerActivity> tabs = Robolectric.buildActivity(TabViewPageControllerActivity.class).setup();
        ActivityController<TaskOverviewActivity> overview = Robolectric.buildActivity(TaskOverviewActivity.class,
                new Intent().putExtra(TaskOverviewActivity.INTENT_TASK_ID, "102")).setup();
        // A Category made from JSON so the listing screen gets the same fields the app parses.
        Category street = new Gson().fromJson("{\"id\":11,\"name\":\"Street\",\"position\":1}", Category.class);
        ActivityController<PhotoTaskListingActivity> listing = Robolectric.buildActivity(PhotoTaskListingActivity.class,
                new Intent().putExtra(PhotoTaskListingActivity.INTENT_CATEGORY, street)).setup();
        // Laid out so the listing adds its photo fragment, whose receivers are checked too.
        layOut(listing.get());
        List<Object> screens = new ArrayList<>(Arrays.asList(tabs.get(), overview.get()));
        for (Fragment fragment : listing.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof PhotoStaggeredListFragment) screens.add(fragment);
        // Exactly the tabs screen, the DO screen and one photo fragment are checked.
        assertEquals(3, screens.size());
        quiet();
        // Each screen is taken through pause, stop and destroy, where it must unregister.
        tabs.pause().stop().destroy();
        overview.pause().stop().destroy();
        listing.pause().stop().destroy();
        for (Object screen : screens)
            assertFalse(screen.getClass().getSimpleName(), listens(screen));
    }

    @Test
    public void failedPhotoAndDoLoadsReachTheCallersFailure() throws Exception {
        // Synchronized because the failure callbacks may be called from threads other than the
        // test's.
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        JSONReturner returner = new JSONReturner() {
            public void onSuccess(String json) { }
            public void onFailure(String failure) { failures.add(failure); }
        };
        Application app = RuntimeEnvironment.getApplication();
        new TaskHomeFeedApiManager().getTaskFeedAtPage(1, "not-a-token", 1, returner); // answered 401
        waitFor(() -> failures.size() == 1);
        // An unreachable base URL makes each of the five calls below fail without any answer from
        // the server.
        AppConstants.API_BASE_URL = "http://127.0.0.1:1/";
        try {
            new TaskHomeFeedApiManager().getTaskFeedAtPage(1, "not-a-token", 1, returner);
            new PhotoApiManager().getPhoto("not-a-token", 1005, app, returner);
            new PhotoTaskListingApiManager().getPhotosForCategoryAtPage("not-a-token", 11, 1, app, returner);
            new PhotoTaskListingApiManager().getRecentPhotos("not-a-token", 1, app, returner);
            new PhotoTaskListingApiManager().getTrendingPhotosAtPage("not-a-token", 1, app, returner);
            // Six failures: the rejected call above plus one for each of the five unreachable
            // calls.
            waitFor(() -> failures.size() == 6);
        } finally {
            // Restored in finally so a failed wait cannot leave later tests pointed at the
            // unreachable address.
            AppConstants.API_BASE_URL = backend.baseUrl();
        }
    }

    @Test
    public void shareADoOffersItsLinkInAChooser() throws Exception {
        logIn("tester", "password1");
        Activity overview = openDo(102);
        // The share control is shown only once the DO has loaded.
        waitFor(() -> row(overview, grid(overview), 0).findViewById(R.id.taskOverViewShareContainer).getVisibility() == View.VISIBLE);
        row(overview, grid(overview), 0).findViewById(R.id.taskOverViewShareButton).performClick();
        // The share tap starts a chooser that wraps a plain send Intent.
        Intent chooser = nextStarted(overview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("SHARE THIS DO!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shortcode comes from the server, so the link is built from the same DO's data.
        String code = api("GET", "tasks/102", "tester", null).getJSONObject("task").getString("shortcode");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the link ending in the shortcode, then a line break and the hashtag.
        assertEquals("http://share-host.example/do/" + code + "\n #BRIVOVIO", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryAndTrendingListingsShowTheirPhotosAndDos() throws Exception {
        // settle first, so the tabs' stored DOs cannot overwrite the listing's rows.
        settle(logIn("tester", "password1"));
        Category street = new Gson().fromJson("{\"id\":11,\"name\":\"Street\",\"position\":1}", Category.class);
        // Each listing is checked against the two endpoints whose photos and DOs it must show.
        checkListing(new Intent().putExtra(PhotoTaskListingActivity.INTENT_CATEGORY, street), "Street",
                "categories/11/photos", "categories/11/popular_tasks");
        checkListing(new Intent().putExtra(PhotoTaskListingActivity.INTENT_IS_TRENDING, true), "Trending",
                "photos/trending", "tasks/trending");
    }

    @Test
    public void curatedDiscoverGridShowsDosPhotosAndPeople() throws Exception {
        logIn("tester", "password1");
        Activity grid = Robolectric.buildActivity(FeaturedDiscoverActivity.class).setup().get();
        RecyclerView items = (RecyclerView) grid.findViewById(R.id.featuredDiscoverRecyclerView);
        // The wait needs exactly nine items in the grid.
        waitFor(() -> items.getAdapter().getItemCount() == 9);
        // Row 0 is a DO, row 2 a photo and row 8 a person.
        assertEquals("Photograph a reflection in a puddle.", text(row(grid, items, 0), R.id.featuredTaskTitleTextView));
        assertEquals("Anna Berg", text(row(grid, items, 2), R.id.featuredPhotoUserNameTextView));
        assertEquals("Carla Diaz", text(row(grid, items, 8), R.id.featuredUserNameTextView));
        // Tapped twice before the row is bound anew, the follow button undoes its first tap.
        ImageView follow = (ImageView) row(grid, items, 8).findViewById(R.id.featuredUserFollowButton);
        // The image and both request counts are taken first, so the two taps must add exactly one
        // follow and one unfollow.
        int before = image(follow), follows = count("PUT /api/v2/users/4/follow"), unfollows = count("PUT /api/v2/users/4/unfollow");
        follow.performClick();
        follow.performClick();
        assertEquals(before, image(follow));
        waitFor(() -> count("PUT /api/v2/users/4/follow") == follows + 1 && count("PUT /api/v2/users/4/unfollow") == unfollows + 1);
        // Tapping the person's row opens their profile, carrying user id 4.
        row(grid, items, 8).performClick();
        idle();
        assertEquals(4, ((User) nextStarted(grid).getParcelableExtra("user")).getId());
    }

    @Test
    public void curatedDiscoverGridPlacesAShorterGroupAndStopsWhenOffline() throws Exception {
        logIn("tester", "password1");
        // Anna takes one of the group's photos back, so the group has fewer photos than slots.
        String anna = token("anna", "anna-pass1");
        // The photo is made unpublished with its owner's own token; the finally block publishes it
        // again.
        call("PUT", "photos/1004", anna, "application/json", "{\"photo\":{\"published\":false}}".getBytes(UTF_8));
        try {
            Activity grid = Robolectric.buildActivity(FeaturedDiscoverActivity.class).setup().get();
            RecyclerView items = (RecyclerView) grid.findViewById(R.id.featuredDiscoverRecyclerView);
            // One fewer photo gives eight items, and the person moves up to position 7.
            waitFor(() -> items.getAdapter().getItemCount() == 8);
            assertEquals("Carla Diaz", text(row(grid, items, 7), R.id.featuredUserNameTextView));
        } finally {
            call("PUT", "photos/1004", anna, "application/json", "{\"photo\":{\"published\":true}}".getBytes(UTF_8));
        }

        // Offline, the grid's failed requests are not sent again.
        quiet();
        // Counted before the offline attempt, so any resend would raise it.
        int asked = count("GET /api/v2/discover");
        AppConstants.API_BASE_URL = "http://127.0.0.1:1/";
        try {
            Robolectric.buildActivity(FeaturedDiscoverActivity.class).setup();
            // The wait gives the grid's requests time to fail while the URL is unreachable.
            Thread.sleep(500);
        } finally {
            AppConstants.API_BASE_URL = backend.baseUrl();
        }
        // A second wait after the URL is restored, so a resend in that time would reach the server
        // and be counted.
        Thread.sleep(500);
        quiet();
        assertEquals(asked, count("GET /api/v2/discover"));
    }

    @Test
    public void featuredUserShowsTheFirstSuggestedPersonAndTheirDos() throws Exception {
        logIn("tester", "password1");
        Activity screen = Robolectric.buildActivity(FeaturedUserActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.featuredUserRecyclerView);
        // The first DO the server lists for the featured person, to compare with the screen's
        // first DO row.
        JSONObject first = api("GET", "users/2/tasks", "tester", null).getJSONArray("tasks").getJSONObject(0);
        // Row 0 is the person's header; more than one row means their DOs have arrived too.
        waitFor(() -> "Anna Berg".equals(text(row(screen, rows, 0), R.id.userProfileNameTextView)) && rows.getAdapter().getItemCount() > 1);
        // The suggested person is already followed by the signed-in user.
        assertEquals("FOLLOWING", text(row(screen, rows, 0), R.id.userProfileEditProfileButton));
        View cell = row(screen, rows, 1);
        assertEquals(first.getString("description"), text(cell, R.id.featuredTaskTitleTextView));
        // Tapping the DO's image opens the overview with the whole Task, not just its id.
        cell.findViewById(R.id.featuredTaskImageView).performClick();
        assertEquals(first.getInt("id"), ((Task) nextStarted(screen).getParcelableExtra(TaskOverviewActivity.INTENT_TASK)).getId());
    }

    // ---------------------------------------------------------------- steps

    private static void checkListing(Intent intent, String title, String photosPath, String dosPath) throws Exception {
        // The listing must show the title passed in, its photos on the first tab and its DOs on
        // the second, each as the same set of ids the server returns for the given paths.
        PhotoTaskListingActivity screen = Robolectric.buildActivity(PhotoTaskListingActivity.class, intent).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        RecyclerView photos = (RecyclerView) screen.findViewById(R.id.photoRecyclerView);
        HashSet<Object> photoIds = new HashSet<>(values(api("GET", photosPath, "tester", null).getJSONArray("photos"), "id"));
        waitFor(() -> new HashSet<>(ids(photos, "photo_id")).equals(photoIds));
        ((TabLayout) screen.findViewById(R.id.photoTaskListingTabLayout)).getTabAt(1).select();
        RecyclerView dos = (RecyclerView) screen.findViewById(R.id.taskListingRecyclerView);
        HashSet<Object> doIds = new HashSet<>(values(api("GET", dosPath, "tester", null).getJSONArray("tasks"), "id"));
        waitFor(() -> new HashSet<>(ids(dos, "task_id")).equals(doIds));
    }

    /**
     * Waits, as a person takes a moment, for the main tabs' first loads (Discover, the feed), which
     * store the DOs of their photos over the rows a DO list may have tagged.
     */
    private static Activity settle(Activity tabs) throws Exception {
        // The wait needs Discover's featured-photo row and more than one feed item, so both first
        // loads have landed.
        RecyclerView feed = (RecyclerView) tabs.findViewById(R.id.photoFeedRecyclerView);
        waitFor(() -> rows(discover(tabs), FEATURED_PHOTOS).size() == 1 && feed.getAdapter().getItemCount() > 1);
        return tabs;
    }

    /** Opens the DO screen for the id, as a tap on a DO does; its loads land later. */
    private static Activity openDo(int id) {
        // The Task carries only an id, as from a tap, so the screen has to fetch the rest itself.
        Task task = new Task();
        task.setId(id);
        return Robolectric.buildActivity(TaskOverviewActivity.class, new Intent().putExtra(TaskOverviewActivity.INTENT_TASK, task)).setup().get();
    }

    /**
     * Submitting the query on Discover's search bar starts the search screen, which follow returns
     * after idle runs the start.
     */
    private static SearchActivity search(Activity tabs, String term) throws Exception {
        ((SearchView) row(tabs, discover(tabs), 0).findViewById(R.id.discoverEndlessSearchBarEditTextView)).setQuery(term, true);
        idle();
        return follow(tabs, SearchActivity.class);
    }

    /** Taps the follow button of Discover's featured person at the index; returns the image it showed before. */
    private static int tapFollow(Activity tabs, RecyclerView list, int index) throws Exception {
        // The people row is awaited on each call, so the helper also works right after a refresh
        // rebuilds it.
        waitFor(() -> rows(list, USERS).size() == 1);
        ImageView button = (ImageView) row(tabs, inner(tabs, list, USERS, R.id.featuredUserHorizontalRecyclerView), index)
                .findViewById(R.id.featuredSideUserFollowButton);
        int before = image(button);
        button.performClick();
        // The image must flip at once, before the server has answered.
        assertEquals(before == R.drawable.follow_button ? R.drawable.following_button : R.drawable.follow_button, image(button));
        return before;
    }

    /**
     * Drags a finger down the list, as a person pulls it to refresh. The layout tells its listener
     * from its spinner's onAnimationEnd, which a drawn frame calls; Robolectric runs the animation
     * but draws no frame, so that call is made here.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // One timestamp for every event; the gesture is read from positions, not from timing.
        long t = SystemClock.uptimeMillis();
        // From 50 to 750 in steps of 50 gives 15 events: a DOWN at 50, 13 MOVEs and an UP at 750,
        // a 700 pixel drag at x 200.
        for (int y = 50; y <= 750; y += 50)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 50 ? MotionEvent.ACTION_DOWN : y == 750 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200, y, 0));
        // The drag has to be long enough that letting go leaves the layout refreshing.
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected on View, so it is called through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only the child whose class is CircleImageView, the spinner, gets the call.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
                animationEnd.invoke(swipe.getChildAt(i));
        idle();
    }

    private static List<Activity> trackStartedScreens() {
        // Holds the activities that are started and not yet stopped, in the order they started.
        List<Activity> started = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        return started;
    }

    // ---------------------------------------------------------------- what the screen shows

    private static RecyclerView discover(Activity tabs) {
        return (RecyclerView) tabs.findViewById(R.id.endlessScrollRecyclerView);
    }

    private static RecyclerView grid(Activity overview) {
        return (RecyclerView) overview.findViewById(R.id.taskOverviewRecyclerView);
    }

    private static List<Integer> rows(RecyclerView list, int type) {
        // Positions, in order, of every item of the given view type; an empty adapter gives an
        // empty list.
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) == type) found.add(i);
        return found;
    }

    /** The horizontal list inside Discover's row of the type. */
    private static RecyclerView inner(Activity tabs, RecyclerView list, int type, int id) throws Exception {
        // Takes the first row of the type only; the tests expect exactly one such row.
        return (RecyclerView) row(tabs, list, rows(list, type).get(0)).findViewById(id);
    }

    /** The ids of the rows a cursor-backed list shows, in order. */
    private static List<Integer> ids(RecyclerView list, String column) {
        List<Integer> ids = new ArrayList<>();
        // A null or closed cursor gives an empty list instead of an error.
        Cursor cursor = ((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor();
        if (cursor != null && !cursor.isClosed())
            for (int i = 0; cursor.moveToPosition(i); i++) ids.add(cursor.getInt(cursor.getColumnIndex(column)));
        return ids;
    }

    /** The row at the position, scrolled to and laid out at a phone's size. */
    private static View row(Activity activity, RecyclerView list, int position) throws Exception {
        // Each try scrolls and lays out again, so a row the layout has not placed yet is tried
        // once more.
        waitFor(() -> {
            list.scrollToPosition(position);
            layOut(activity);
            return list.findViewHolderForLayoutPosition(position) != null;
        });
        return list.findViewHolderForLayoutPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The gap left of the first item of the side-scrolling list inside Discover's row of the type. */
    private static int gap(Activity tabs, RecyclerView list, int type, int id) throws Exception {
        RecyclerView inner = inner(tabs, list, type, id);
        layOut(tabs);
        // The width that item decorations leave to the left of the inner list's first child.
        return inner.getLayoutManager().getLeftDecorationWidth(inner.getChildAt(0));
    }

    private static int image(ImageView view) {
        // The resource id the drawable was created from, compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Whether a local broadcast receiver of the object (one of its inner classes) is still registered. */
    private static boolean listens(Object owner) throws Exception {
        // LocalBroadcastManager keeps its registrations in the private mReceivers map, keyed by
        // receiver.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).keySet())
            for (Field outer : receiver.getClass().getDeclaredFields())
                if (outer.getName().startsWith("this$")) {
                    outer.setAccessible(true);
                    // Compares identity, so a receiver belongs to owner only when it was created
                    // by that very object.
                    if (outer.get(receiver) == owner) return true;
                }
        return false;
    }

    private static int count(String request) {
        int n = 0;
        // Exact string match, so a path with another query string counts as another request.
        for (String r : backend.requests()) if (r.equals(request)) n++;
        return n;
    }

    // ---------------------------------------------------------------- the server's side, through its API

    private static List<Object> benFollows() throws Exception {
        // Usernames are read back from the server with the ben account's own token.
        return values(api("GET", "users/3/following", "ben", null).getJSONArray("users"), "username");
    }

    private static List<Object> values(JSONArray items, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        // Keeps the items' order, which the ordered comparison of recent photos needs.
        for (int i = 0; i < items.length(); i++) values.add(items.getJSONObject(i).get(key));
        return values;
    }

    /** A call as the seed user (ben or tester), with a token of its own. */
    private static JSONObject api(String method, String path, String user, String json) throws Exception {
        // The password follows the user: ben gets its own, and any other user name gets password1,
        // so tester works. A null json sends no body.
        return api(method, path, token(user, user.equals("ben") ? "ben-pass1" : "password1"), "application/json", json == null ? null : json.getBytes(UTF_8));
    }

    private static JSONObject api(String method, String path, String token, String type, byte[] body) throws Exception {
        // The answer must be a JSON object; an answer that is not fails in the JSONObject
        // constructor.
        return new JSONObject(call(method, path, token, type, body));
    }

    /** Signs up a user of its own, who publishes 21 photos for a new DO. */
    private static int pagedDo() throws Exception {
        // Zero marks that the DO has not been made yet; as a static field it is made once a JVM.
        if (pagedDo == 0) {
            // The name ends in up to nine digits from nanoTime, so each JVM signs up a username of
            // its own.
            String name = "pager" + System.nanoTime() % 1000000000L, json = "application/json";
            api("POST", "users", null, json, ("{\"user\":{\"username\":\"" + name + "\",\"password\":\"pager-pass\",\"email\":\"" + name + "@example.com\"}}").getBytes(UTF_8));
            String token = token(name, "pager-pass");
            // The new DO is made in category 10, and its id is read from the answer.
            int task = api("POST", "categories/10/tasks", token, json, "{\"task\":{\"description\":\"Twenty-one pictures\"}}".getBytes(UTF_8)).getJSONObject("task").getInt("id");
            // The bytes of an existing photo's image are downloaded and reused for every upload.
            URL image = new URL(api("GET", "photos/1005", token, null, null).getJSONObject("photo").getString("image_url"));
            // ISO_8859_1 maps each byte to one char and back, so the image bytes pass through the
            // string unchanged.
            byte[] body = ("--b0undary\r\nContent-Disposition: form-data; name=\"photo[image]\"; filename=\"p.png\"\r\n\r\n"
                    + new String(image.openStream().readAllBytes(), ISO_8859_1) + "\r\n--b0undary--\r\n").getBytes(ISO_8859_1);
            // 21 photos: one more than a first page of 20, so a second page is needed.
            for (int i = 0; i < 21; i++) {
                int photo = api("POST", "tasks/" + task + "/photos", token, "multipart/form-data; boundary=b0undary", body).getJSONObject("photo").getInt("id");
                // Each upload is published so it shows in the DO's lists.
                api("PUT", "photos/" + photo, token, json, "{\"photo\":{\"published\":true}}".getBytes(UTF_8));
            }
            pagedDo = task;
        }
        return pagedDo;
    }
}
