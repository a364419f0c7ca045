/*
 * Robolectric tests drive the app's feed tab, comments screen, people-who-liked screen and
 * single-photo list as a logged-in user, while other accounts act directly on the backend's HTTP
 * API through OkHttp. Each test first calls openFeed, which stores the tab activity and its feed
 * list in the two fields that cell, comments and openFromProfile then read. Assertions combine the
 * views on screen, the backend's request log (strings of the form "METHOD path") and photo JSON
 * fetched back from the server. Tests that add photos to the main test account delete them in
 * finally blocks, so later tests see the seeded feed. The helpers at the end build touches, double
 * taps, swipes and pull-to-refresh gestures by hand, and read popup menus from the window
 * manager's shadow.
 */
package com.brivovio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Comments.CommentsActivity;
import com.brivovio.Comments.CommentsAdapter;
import com.brivovio.Comments.CommentsAdapter.CommentsViewHolder;
import com.brivovio.Discover.EndlessScroll.DiscoverEndlessScrollAdapter;
import com.brivovio.MainFeed.MainPhotoFeedCursorAdapter.ViewHolder;
import com.brivovio.Models.Comment;
import com.brivovio.Models.DiscoverEndlessScrollObj;
import com.brivovio.Models.DiscoverEndlessScrollType;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.Tasks.PhotoPublishingService;
import com.brivovio.UserListing.UserListingActivity;
import com.brivovio.UserListing.UserListingFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the Feed tab and the photo list (issue 10), as carla, whose feed holds her photos and anna's.
 * What other people do (photos, likes, comments) goes straight to the backend stand-in's API.
 */
public class FeedJobsTest extends JobTest {

    /**
     * The tab host activity, set by openFeed or logIn; the feed, the profile grid and the intents
     * it starts are all read from it.
     */
    private TabViewPageControllerActivity tabs;
    /**
     * Assigned only in openFeed, so it is null until a test has opened the feed.
     */
    private RecyclerView feed;

    @Test
    public void feedShowsFirstPageRefreshesAndPagesAtTheBottom() throws Exception {
        // The token lets the test call the API as this account, outside the UI.
        String carla = token("carla", "carla-pass1");
        List<Integer> added = new ArrayList<>();
        try {
            // Twenty new published photos sort ahead of the seeded ones, so the seeded photo 1006
            // is off the first page and finding it below needs the page-2 request.
            for (int i = 0; i < 20; i++)
                added.add(newPhoto(carla, true));
            openFeed();
            assertTrue(backend.requests().contains("GET /api/v2/users/4/photos/feed?page=1"));
            assertEquals(21, feed.getAdapter().getItemCount());

            // A page that could not be loaded is asked for again at the next scroll to the bottom.
            AppConstants.API_BASE_URL = "http://127.0.0.1:1/";
            // Scrolling far past the end asks for the next page while the base URL is broken, so
            // that request fails; the sleep gives the background call time to fail before idle
            // runs its main-thread callback.
            feed.scrollBy(0, 100000);
            Thread.sleep(1000);
            idle();
            // With the URL restored, scrolling up and down again must ask for page 2 once more,
            // which shows that the failed page was not counted as loaded.
            AppConstants.API_BASE_URL = backend.baseUrl();
            feed.scrollBy(0, -100000);
            feed.scrollBy(0, 100000);
            // cell keeps waiting until photo 1006 is in the adapter, which happens only once page
            // 2 has arrived.
            ViewHolder durian = cell(tabs, feed, 1006);
            assertTrue(backend.requests().contains("GET /api/v2/users/4/photos/feed?page=2"));
            assertEquals("carla Durian, first and last time", durian.mCaptionTextView.getText().toString());
            // The username is a URLSpan in the app's own scheme, with the name as the query.
            assertEquals("com.brivovio.user://username/?carla", link(durian.mUsernameTextView).getURL());
            assertEquals("ben OK'd this", durian.mLikesTextView.getText().toString());
            assertEquals("6h", durian.mTimeAgoTextView.getText().toString());

            // The first photo added is the oldest of the twenty and is still on the first page.
            final int oldest = added.get(0);
            // Another account likes it through the API, so the app can only learn of it by
            // reloading.
            json("GET", "photos/" + oldest + "/like", token("ben", "ben-pass1"), null);
            // SwipeRefreshLayout starts a refresh only when its child cannot scroll further up, so
            // the list goes back to the top before the pull.
            feed.scrollToPosition(0);
            layOut(tabs);
            pullToRefresh((SwipeRefreshLayout) tabs.findViewById(R.id.mainPhotoFeedSwipeRefreshLayout));
            // The like text appears only if the refresh replaced the cached first page.
            waitFor(() -> "ben OK'd this".equals(cell(tabs, feed, oldest).mLikesTextView.getText().toString()));
        } finally {
            // Runs even when an assertion fails, so the twenty photos never stay in the feed of
            // later tests.
            for (int id : added)
                json("DELETE", "photos/" + id, carla, null);
        }
    }

    @Test
    public void likeButtonLikesOnceAndDoubleTapUnlikes() throws Exception {
        openFeed();
        // The icon is compared by the drawable resource it was created from; the plain icon means
        // not liked.
        assertEquals(R.drawable.feed_like_icon, icon(cell(tabs, feed, 1007).mLikeButton));
        // Later requests are read from this index, so only those caused by the click count.
        int before = backend.requests().size();
        cell(tabs, feed, 1007).mLikeButton.performClick();
        // afterOkHand runs the main looper for two seconds, since the like is sent only when the
        // animation fades out.
        waitFor(() -> "carla OK'd this".equals(afterOkHand(tabs, feed, 1007).mLikesTextView.getText().toString()));
        assertEquals(R.drawable.feed_like_icon_s, icon(cell(tabs, feed, 1007).mLikeButton));
        // Exactly one like request proves the click did not send it twice.
        assertEquals(Arrays.asList("GET /api/v2/photos/1007/like"), likeRequests(before));
        assertEquals(1, photo(1007).get("liked").getAsInt());

        // A double tap on an already liked photo unlikes it, and the request log then holds both
        // calls in order.
        doubleTap(cell(tabs, feed, 1007).mPhotoImageView);
        waitFor(() -> afterOkHand(tabs, feed, 1007).mLikesTextView.getVisibility() == View.GONE);
        assertEquals(R.drawable.feed_like_icon, icon(cell(tabs, feed, 1007).mLikeButton));
        assertEquals(Arrays.asList("GET /api/v2/photos/1007/like", "GET /api/v2/photos/1007/unlike"), likeRequests(before));
        assertEquals(0, photo(1007).get("liked").getAsInt());
    }

    @Test
    public void peopleLinkListsWhoLikedThePhoto() throws Exception {
        // Photo 1001 is reset to not liked for the main account, so the click below likes it
        // rather than unliking it.
        json("GET", "photos/1001/unlike", token("carla", "carla-pass1"), null);
        // Five other likers plus the main account's like give the count of 6 asserted below.
        likeByFiveBesidesCarla(1001);
        openFeed();
        cell(tabs, feed, 1001).mLikeButton.performClick();
        waitFor(() -> "6 people OK'd this".equals(afterOkHand(tabs, feed, 1001).mLikesTextView.getText().toString()));

        TextView likes = cell(tabs, feed, 1001).mLikesTextView;
        assertEquals("com.brivovio.userListing://photoId/?1001", link(likes).getURL());
        // Calling the span's onClick directly starts the same intent a tap on the link would.
        link(likes).onClick(likes);
        Intent intent = nextStarted(tabs);
        // The intent names no class, so the package manager resolves it to check which activity it
        // reaches.
        ResolveInfo target = tabs.getPackageManager().resolveActivity(intent, 0);
        assertEquals(UserListingActivity.class.getName(), target.activityInfo.name);
        // The intent is made explicit with the resolved class before the activity is built.
        UserListingActivity who = Robolectric.buildActivity(UserListingActivity.class, intent.setClassName(tabs, target.activityInfo.name)).setup().get();
        final RecyclerView list = (RecyclerView) who.findViewById(R.id.userListingRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Likes", who.getSupportActionBar().getTitle().toString());

        // Recreated (as on rotation), the screen keeps the one listing it restores.
        ActivityController<UserListingActivity> again = Robolectric.buildActivity(UserListingActivity.class, intent).setup();
        again.recreate();
        // Exactly one listing fragment remains after recreation; a second would appear if creating
        // the activity added a fragment even when one was restored.
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserListingFragment).count());
        // A link without a photo id has nothing to list: the screen closes.
        Intent noId = new Intent(Intent.ACTION_VIEW, Uri.parse("com.brivovio.userListing://photoId/")).setClassName(tabs, target.activityInfo.name);
        // The photo id is read from the link's query; without one the activity finishes itself at
        // once.
        assertTrue(Robolectric.buildActivity(UserListingActivity.class, noId).setup().get().isFinishing());
    }

    @Test
    public void commentsOfAPhotoAreListed() throws Exception {
        openFeed();
        assertEquals("View 1 comment", cell(tabs, feed, 1003).mCommentButton.getText().toString());
        // Row 0 is present even when a photo has no comments (photo 1007 waits for just one row),
        // so comments start at row 1.
        RecyclerView list = comments(1003, false, 2);
        assertEquals("Carla Diaz: A dragon on the wall, or just a plant?", comment(list, 0));
        assertEquals("Test User: Love the colours @carla", comment(list, 1));
    }

    @Test
    public void postedCommentCountsInTheFeed() throws Exception {
        openFeed();
        // The view-comments button is hidden when a photo has no comments, so this test opens the
        // screen through the add-comment button.
        assertEquals(View.GONE, cell(tabs, feed, 1007).mCommentButton.getVisibility());
        RecyclerView list = comments(1007, true, 1);
        CommentsActivity screen = (CommentsActivity) list.getContext();
        // The trailing space is typed on purpose: the row shown below has the text trimmed.
        type(screen, R.id.editCommentTextView, "Lovely light ");
        click(screen, R.id.commentSendButton);
        // The feed's count updates from the comments screen without the feed being reloaded.
        waitFor(() -> "View 1 comment".equals(cell(tabs, feed, 1007).mCommentButton.getText().toString()));
        layOut(screen);
        assertEquals("Carla Diaz: Lovely light", comment(list, 1));
        // Fetching the comments as another account checks the server stored the trimmed text.
        assertTrue(json("GET", "photos/1007/comments", token("anna", "anna-pass1"), null).contains("\"Lovely light\""));
    }

    @Test
    public void listArrivingAfterACommentWasSentShowsItsOwnRows() throws Exception {
        openFeed();
        cell(tabs, feed, 1001).mCommentButton.performClick();
        Intent intent = nextStarted(tabs);
        final CommentsActivity screen;
        // The number of list requests so far, so the wait below can see the screen's own request
        // arrive.
        long listed = listings(1001);
        // While the test holds the backend's monitor, the backend does not answer, so the screen
        // comes up with its list still pending.
        synchronized (backend) { // the backend answers once the screen is up
            screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        }
        // Polls every 20 ms until the list request has reached the backend, failing after ten
        // seconds.
        for (long end = System.currentTimeMillis() + 10000; listings(1001) == listed; Thread.sleep(20))
            assertTrue("no comment list asked for in 10 s", System.currentTimeMillis() < end);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.commentsRecyclerView);
        // Inside the lock the new comment is shown at row 0 before any list exists; then the list
        // lands while the post is still unanswered.
        synchronized (backend) { // the comment is sent and shown, then the list lands while the post still waits
            ((TextView) screen.findViewById(R.id.editCommentTextView)).setText("Sent early");
            screen.findViewById(R.id.commentSendButton).performClick();
            layOut(screen);
            assertEquals("Carla Diaz: Sent early", comment(list, 0));
            waitFor(() -> screen.findViewById(R.id.commentsProgressBar).getVisibility() == View.GONE);
            layOut(screen);
            // Each row of the adapter's own data must match the text bound into its view holder,
            // so no row shows text left over from the early comment.
            List<Comment> rows = ((CommentsAdapter) list.getAdapter()).mComments;
            assertEquals("Great reflection!", rows.get(1).getText());
            for (int i = 0; i < rows.size(); i++)
                assertEquals(rows.get(i).getText(), ((CommentsViewHolder) list.findViewHolderForAdapterPosition(i)).mCommentTextView.getText().toString());
        }
    }

    @Test
    public void commentTheServerRefusesLeavesTheList() throws Exception {
        openFeed();
        final RecyclerView list = comments(1003, true, 2);
        CommentsActivity screen = (CommentsActivity) list.getContext();
        // A blank comment is not stopped on the device; the server refuses it.
        type(screen, R.id.editCommentTextView, " ");
        screen.findViewById(R.id.commentSendButton).performClick();
        // The comment is added to the list at once, before the server answers: two rows become
        // three.
        assertEquals(3, list.getAdapter().getItemCount());
        // When the server refuses it, the row is removed again and the list is back to two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(backend.requests().contains("POST /api/v2/photos/1003/comments"));
    }

    @Test
    public void mentionIsPickedFromTheListAndReplyNamesTheAuthor() throws Exception {
        openFeed();
        RecyclerView list = comments(1001, false, 2);
        CommentsActivity screen = (CommentsActivity) list.getContext();
        ((CommentsViewHolder) list.findViewHolderForAdapterPosition(1)).mSurfaceLayout.performClick();
        EditText edit = (EditText) screen.findViewById(R.id.editCommentTextView);
        assertEquals("@ben", edit.getText().toString());

        // Both edits search a word that finds anna, so the answers may come in either order.
        edit.getText().append(" thanks @a");
        edit.getText().append("n");
        final RecyclerView users = (RecyclerView) screen.findViewById(R.id.userListingFragment);
        // Both searches return the same single user, so whichever answer comes last, the list
        // holds one row.
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        layOut(screen);
        // Choosing the user completes the partial "@an" to the full mention and hides the list.
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("@ben thanks @anna", edit.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.userListingContainer).getVisibility());
        click(screen, R.id.commentSendButton);
        // The comment sent holds the completed mention, read back from the server.
        waitFor(() -> json("GET", "photos/1001/comments", token("anna", "anna-pass1"), null).contains("\"@ben thanks @anna\""));
    }

    @Test
    public void swipedCommentOnOwnPhotoIsDeleted() throws Exception {
        // Another account comments on photo 1006, which belongs to the main account, so its owner
        // may delete the comment.
        json("POST", "photos/1006/comments", token("ben", "ben-pass1"), "{\"comment\":{\"text\":\"Nice one\"}}");
        openFeed();
        assertEquals("View 1 comment", cell(tabs, feed, 1006).mCommentButton.getText().toString());
        final RecyclerView list = comments(1006, false, 2);
        assertEquals("Ben Carter: Nice one", comment(list, 1));
        CommentsViewHolder row = (CommentsViewHolder) list.findViewHolderForAdapterPosition(1);
        // The swipe opens because the viewer owns the photo, although the comment is someone
        // else's.
        assertTrue(swipeOpens(row));
        row.mDeleteLayout.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(json("GET", "photos/1006/comments", token("carla", "carla-pass1"), null).contains("Nice one"));
        // Deleting the only comment hides the feed row's view-comments button again.
        waitFor(() -> cell(tabs, feed, 1006).mCommentButton.getVisibility() == View.GONE);
    }

    @Test
    public void onlyTheAuthorOrThePhotoOwnerCanSwipeAComment() throws Exception {
        // The main account comments on photo 1001, which is not its own: its own comment may be
        // swiped, the other author's may not.
        json("POST", "photos/1001/comments", token("carla", "carla-pass1"), "{\"comment\":{\"text\":\"Mine\"}}");
        openFeed();
        RecyclerView list = comments(1001, false, 3);
        // The new comment is the last row, whatever other rows earlier tests left.
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("Ben Carter: Great reflection!", comment(list, 1));
        assertEquals("Carla Diaz: Mine", comment(list, last));
        assertFalse(swipeOpens((CommentsViewHolder) list.findViewHolderForAdapterPosition(1)));
        assertTrue(swipeOpens((CommentsViewHolder) list.findViewHolderForAdapterPosition(last)));
    }

    @Test
    public void shareSendsThePhotoLinkToAChooser() throws Exception {
        openFeed();
        ListView menu = menu(tabs, cell(tabs, feed, 1004).mActionButton);
        // This is the menu for someone else's photo; an own photo gets a different order and a
        // delete entry.
        assertEquals(Arrays.asList("Share Photo", "Save to Downloads", "Flag as Inappropriate"), titles(menu));
        choose(menu, "Share Photo");
        Intent chooser = nextStarted(tabs);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("SHARE THIS PHOTO!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text is a link built from the photo's shortcode, followed by a tag on a new
        // line.
        assertEquals("http://share.example/p/" + photo(1004).get("shortcode").getAsString() + "\n #BRIVOVIO",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAsksForStorageThenDownloads() throws Exception {
        openFeed();
        choose(menu(tabs, cell(tabs, feed, 1004).mActionButton), "Save to Downloads");
        // Choosing save only asks for storage permission; nothing is queued yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        DownloadManager downloads = (DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // The download is queued only once the permission is granted.
        grantAsked(tabs);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        JsonObject photo = photo(1004);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(photo.get("image_url").getAsString(), shadowOf(request).getUri().toString());
        // The file name is built from the photo's shortcode and saved in the Download directory.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/brivovio_" + photo.get("shortcode").getAsString() + ".jpg"));

        // The completion broadcast is sent by hand, and the app answers it with a toast.
        tabs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("File successfully downloaded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flaggingAnothersPhotoIsConfirmed() throws Exception {
        openFeed();
        choose(menu(tabs, cell(tabs, feed, 1004).mActionButton), "Flag as Inappropriate");
        waitFor(() -> "Photo Flagged!".equals(text(ShadowDialog.getLatestDialog(), R.id.alertTitle)));
        assertEquals("Thanks for letting us know. This photo will be reviewed.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The backend records which accounts flagged each photo.
        assertTrue(backend.flaggedBy(1004).contains("carla"));
    }

    @Test
    public void deletedOwnPhotoLeavesEveryListAndTheServer() throws Exception {
        // A new account with two photos of its own and no one followed (issue 35).
        String fresh = "deleter" + System.nanoTime();
        json("POST", "users", null, "{\"user\":{\"username\":\"" + fresh + "\",\"password\":\"password1\"}}");
        String token = token(fresh, "password1");
        // The second photo is newer; both are published so they appear in the feed.
        final int last = newPhoto(token, true), mine = newPhoto(token, true);
        openFeed(fresh, "password1");
        final RecyclerView grid = (RecyclerView) tabs.findViewById(R.id.userProfileRecyclerView);
        // The profile grid's cursor is checked too, so the test sees the photo leave both lists.
        waitFor(() -> gridPosition(grid, mine) > 0);
        ListView menu = menu(tabs, cell(tabs, feed, mine).mActionButton);
        // An own photo's menu offers delete in place of flagging.
        assertEquals(Arrays.asList("Save to Downloads", "Share Photo", "Delete Photo"), titles(menu));
        choose(menu, "Delete Photo");
        waitFor(() -> backend.requests().contains("DELETE /api/v2/photos/" + mine));
        // The error body from the server is read as text, since the API helper does not fail on an
        // error status.
        assertTrue(json("GET", "photos/" + mine, token("carla", "carla-pass1"), null).contains("Photo not found"));
        assertEquals(-1, position(feed, mine));
        assertEquals(-1, gridPosition(grid, mine));

        // The last one leaves the feed empty and the grid with its header alone.
        choose(menu(tabs, cell(tabs, feed, last).mActionButton), "Delete Photo");
        // Both lists must drop the photo before the counts below are checked.
        waitFor(() -> position(feed, last) < 0 && gridPosition(grid, last) < 0);
        layOut(tabs);
        assertEquals(0, feed.getAdapter().getItemCount());
        // The grid keeps only its header row when it has no photos.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void privatePhotoIsPublishedToTheFeed() throws Exception {
        String carla = token("carla", "carla-pass1");
        // The photo stays unpublished, so it is not in the feed until the menu publishes it.
        int mine = newPhoto(carla, false);
        try {
            openFeed();
            PhotoLinearListActivity photos = openFromProfile(mine);
            RecyclerView list = (RecyclerView) photos.findViewById(R.id.photoFeedRecyclerView);
            ListView menu = menu(photos, cell(photos, list, mine).mActionButton);
            assertEquals(Arrays.asList("Save to Downloads", "Publish to My Feed", "Delete Photo"), titles(menu));
            choose(menu, "Publish to My Feed");
            // Publishing starts a service rather than calling the API from the screen.
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(PhotoPublishingService.class.getName(), upload.getComponent().getClassName());
            // Robolectric only records started services, so the test creates the service and runs
            // its command itself.
            Robolectric.buildService(PhotoPublishingService.class, upload).create().startCommand(0, 1);
            waitFor(() -> "Your photo successfully uploaded!".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(photo(mine).get("published").getAsBoolean());
            // cell waits until the photo shows up in the feed list.
            cell(tabs, feed, mine);
        } finally {
            json("DELETE", "photos/" + mine, carla, null);
        }
    }

    @Test
    public void trendingPhotoFromDiscoverKeepsItsLikeCount() throws Exception {
        String carla = token("carla", "carla-pass1");
        // Created first, the liked photo is the oldest of the twenty-one.
        int liked = newPhoto(carla, true);
        // Twenty newer photos fill the first page of recent photos, which Discover stores under
        // the same key, so the liked one is stored from the trending list alone.
        List<Integer> added = new ArrayList<>(Arrays.asList(liked));
        try {
            for (int i = 0; i < 20; i++)
                added.add(newPhoto(carla, true));
            // Five likes from others plus the main account's own like make six.
            likeByFiveBesidesCarla(liked);
            json("GET", "photos/" + liked + "/like", carla, null);
            // Logging in again, without opening the Feed tab, so the feed does not store the photo
            // first.
            tabs = logIn("carla", "carla-pass1");
            RecyclerView discover = (RecyclerView) tabs.findViewById(R.id.endlessScrollRecyclerView);
            // The loop waits for the photo's trending row, scrolls it into view and taps its image
            // once the row is bound; it returns true only after the tap.
            waitFor(() -> {
                int at = trendingRow(discover, liked);
                if (at < 0)
                    return false;
                discover.scrollToPosition(at);
                layOut(tabs);
                RecyclerView.ViewHolder row = discover.findViewHolderForAdapterPosition(at);
                if (row != null)
                    row.itemView.findViewById(R.id.endlessScrollPhotoImageView).performClick();
                return row != null;
            });
            idle();
            // The tap starts the photo list, which is built from the intent it started.
            PhotoLinearListActivity photos = follow(tabs, PhotoLinearListActivity.class);
            RecyclerView list = (RecyclerView) photos.findViewById(R.id.photoFeedRecyclerView);
            // The count of six must match what the trending list stored for the photo.
            assertEquals("6 people OK'd this", cell(photos, list, liked).mLikesTextView.getText().toString());
        } finally {
            for (int id : added)
                json("DELETE", "photos/" + id, carla, null);
        }
    }

    @Test
    public void gridPhotoOpensFullSizeScrolledToIt() throws Exception {
        openFeed();
        quiet();
        // Feed requests counted before the photo list opens, to show it adds none.
        long feedCalls = backend.requests().stream().filter(r -> r.startsWith("GET /api/v2/users/4/photos/feed")).count();
        PhotoLinearListActivity photos = openFromProfile(1003);
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.photoFeedRecyclerView);
        layOut(photos);
        int at = position(list, 1003);
        assertTrue(at > 0);
        // The list opens scrolled so the tapped photo is the first row on screen.
        assertEquals(at, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // The list neither loads nor pages the feed, not even scrolled to its end.
        list.scrollBy(0, 100000);
        layOut(photos);
        quiet();
        // Even at the end of the list, no feed page was requested.
        assertEquals(feedCalls, backend.requests().stream().filter(r -> r.startsWith("GET /api/v2/users/4/photos/feed")).count());
    }

    // ---------------------------------------------------------------- steps on the screens

    private void openFeed() throws Exception {
        openFeed("carla", "carla-pass1");
    }

    /**
     * Tab 0 is the Feed tab; more than one item means the first page has been listed.
     */
    private void openFeed(String username, String password) throws Exception {
        tabs = logIn(username, password);
        ((TabLayout) tabs.findViewById(R.id.mainTabLayout)).getTabAt(0).select();
        feed = (RecyclerView) tabs.findViewById(R.id.photoFeedRecyclerView);
        waitFor(() -> { layOut(tabs); return feed.getAdapter().getItemCount() > 1; });
    }

    /** Opens the photo's comments from its feed row and waits for the given number of rows. */
    private RecyclerView comments(int photoId, boolean toWrite, final int rows) throws Exception {
        ViewHolder photo = cell(tabs, feed, photoId);
        (toWrite ? photo.mAddCommentButton : photo.mCommentButton).performClick();
        final CommentsActivity screen = follow(tabs, CommentsActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.commentsRecyclerView);
        // At least the given number of rows, since earlier tests may have added comments.
        waitFor(() -> list.getAdapter().getItemCount() >= rows);
        layOut(screen);
        return list;
    }

    /** Opens the Profile tab and taps the photo in its grid. */
    private PhotoLinearListActivity openFromProfile(final int photoId) throws Exception {
        ((TabLayout) tabs.findViewById(R.id.mainTabLayout)).getTabAt(4).select();
        // Tab 4 shows the profile grid; the tapped photo must be in its cursor before it can be
        // scrolled to.
        final RecyclerView grid = (RecyclerView) tabs.findViewById(R.id.userProfileRecyclerView);
        waitFor(() -> { layOut(tabs); return gridPosition(grid, photoId) > 0; });
        grid.scrollToPosition(gridPosition(grid, photoId));
        layOut(tabs);
        grid.findViewHolderForAdapterPosition(gridPosition(grid, photoId)).itemView.findViewById(R.id.photoListingImageView).performClick();
        idle();
        return follow(tabs, PhotoLinearListActivity.class);
    }

    /** Position of the photo's trending row in Discover, or -1. */
    private static int trendingRow(RecyclerView discover, int photoId) {
        // Discover mixes several kinds of rows; only a trending row for the photo matches, not the
        // same photo elsewhere.
        List<DiscoverEndlessScrollObj> rows = ((DiscoverEndlessScrollAdapter) discover.getAdapter()).getDiscoverEndlessScrollObjs();
        for (int at = 0; at < rows.size(); at++)
            if (rows.get(at).getType() == DiscoverEndlessScrollType.trending && rows.get(at).getmPhoto().getId() == photoId)
                return at;
        return -1;
    }

    /**
     * Linear scan that relies on the adapter's item ids being photo ids; -1 when the photo is not
     * listed.
     */
    private static int position(RecyclerView list, int photoId) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemId(i) == photoId)
                return i;
        return -1;
    }

    /** Position in the profile grid, whose row 0 is the header. */
    private static int gridPosition(RecyclerView grid, int photoId) {
        // Walks the adapter's cursor directly; a null cursor, before the first load, gives -1.
        Cursor rows = ((CursorRecyclerViewAdapter<?>) grid.getAdapter()).getCursor();
        for (int i = 0; rows != null && rows.moveToPosition(i); i++)
            if (rows.getInt(rows.getColumnIndex("photo_id")) == photoId)
                return i + 1;
        return -1;
    }

    /** The photo's row, once listed, scrolled into view. */
    private static ViewHolder cell(final Activity screen, final RecyclerView list, final int photoId) throws Exception {
        // Layout runs on every try so the adapter can take in data that has just arrived.
        waitFor(() -> { layOut(screen); return position(list, photoId) >= 0; });
        list.scrollToPosition(position(list, photoId));
        // A second layout after the scroll binds the row; without it
        // findViewHolderForAdapterPosition returns null.
        layOut(screen);
        return (ViewHolder) list.findViewHolderForAdapterPosition(position(list, photoId));
    }

    /** The row after the OK hand's animation has run (the like is sent when it fades out). */
    private static ViewHolder afterOkHand(Activity screen, RecyclerView list, int photoId) throws Exception {
        // Two seconds of main-looper time let the animation end and send the like request.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return cell(screen, list, photoId);
    }

    /** How often the backend was asked for the photo's comments. */
    private static long listings(int photoId) {
        // Exact matches only, so posting a comment is not counted as a listing.
        return backend.requests().stream().filter(r -> r.equals("GET /api/v2/photos/" + photoId + "/comments")).count();
    }

    private static String comment(RecyclerView list, int position) {
        CommentsViewHolder row = (CommentsViewHolder) list.findViewHolderForAdapterPosition(position);
        // Joins username and text as the row shows them, e.g. "Ben Carter: Nice one".
        return row.mUsernameTextView.getText() + ": " + row.mCommentTextView.getText();
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only like and unlike requests for any photo are kept, from the index given to the end of the
     * log.
     */
    private static List<String> likeRequests(int from) {
        List<String> sent = new ArrayList<>();
        for (String r : backend.requests().subList(from, backend.requests().size()))
            if (r.matches("GET /api/v2/photos/\\d+/(like|unlike)"))
                sent.add(r);
        return sent;
    }

    private static void touch(View view, int action, long down, long at, float x, float y) {
        // Sends one event with no meta state straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * Two down/up pairs: the first at t and t+50, the second 100 ms later at t+100 and t+150, well
     * within the platform's double-tap timeout.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            touch(view, actions[i], i < 2 ? t : t + 100, t + 50 * i, 20, 20);
        idle();
    }

    /**
     * Drags the list down and lets go. Robolectric's animation runner ends the spinner's animation
     * without the View.onAnimationEnd call a drawn frame makes, which SwipeRefreshLayout waits for
     * before it refreshes: that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The finger goes down at y=50 and moves in 20 px steps from 70 to 450 before release, a
        // 400 px drag.
        long t = SystemClock.uptimeMillis();
        touch(swipe, MotionEvent.ACTION_DOWN, t, t, 100, 50);
        for (int y = 70; y <= 450; y += 20)
            touch(swipe, MotionEvent.ACTION_MOVE, t, t + y, 100, y);
        touch(swipe, MotionEvent.ACTION_UP, t, t + 500, 100, 450);
        // The list must already be refreshing when released, or the pull did not count.
        assertTrue(swipe.isRefreshing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reflection reaches the private spinner view and its onAnimationEnd, which is not public.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
    }

    /** Swipes the comment row left; true when it opens on its delete button. */
    private static boolean swipeOpens(CommentsViewHolder row) {
        // The drag starts 10 px from the right edge and moves left in 20 px steps to 300 px.
        long t = SystemClock.uptimeMillis();
        float x = row.mSwipeLayout.getWidth() - 10;
        touch(row.mSwipeLayout, MotionEvent.ACTION_DOWN, t, t, x, 10);
        for (int dx = 20; dx <= 300; dx += 20)
            touch(row.mSwipeLayout, MotionEvent.ACTION_MOVE, t, t + dx, x - dx, 10);
        touch(row.mSwipeLayout, MotionEvent.ACTION_UP, t, t + 400, x - 300, 10);
        idle();
        // Width is checked first: with a zero-width delete button, a translation of 0 would also
        // equal its negative.
        return row.mDeleteLayout.getWidth() > 0 && row.mSurfaceLayout.getTranslationX() == -row.mDeleteLayout.getWidth();
    }

    /** Taps the action button and returns the list of the popup menu it shows. */
    private static ListView menu(Activity screen, View actionButton) {
        actionButton.performClick();
        idle();
        // The popup is the last window added; the ListView is two levels below its root.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    private static void choose(ListView menu, String title) {
        // Fails with the missing title as message, before any click.
        assertTrue(title, titles(menu).contains(title));
        // Clicks by index with no row view, as the list would on a tap.
        menu.performItemClick(null, titles(menu).indexOf(title), 0);
        idle();
    }

    /** Grants what the screen asks for, answering as the system does, at once for a permission it already has. */
    private static void grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest answered = null;
        // Each round answers the latest request; the loop ends when answering brings no new
        // request, compared by identity.
        for (ShadowActivity.PermissionsRequest asked; (asked = shadowOf(screen).getLastRequestedPermission()) != answered; answered = asked) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A single grant result is given for the request.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }
    }

    private static String text(Dialog dialog, int id) {
        // Null for a missing dialog or a view that is not text, so waitFor can retry instead of
        // throwing.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static URLSpan link(TextView text) {
        // The first URLSpan in the text; a text without one throws an index error.
        return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
    }

    // ---------------------------------------------------------------- what other people do, through the API

    private static String api(String method, String path, String token, RequestBody body) throws Exception {
        // GET and DELETE go with a null body.
        Request.Builder request = new Request.Builder().url(backend.baseUrl() + path).method(method, body);
        if (token != null)
            request.header("Authorization", "OAuth " + token);
        // OkHttp returns the body of an error answer too, so callers can read error messages.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    private static String json(String method, String path, String token, String json) throws Exception {
        // A null json string means no body.
        return api(method, path, token, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
    }

    /** Uploads a 1x1 PNG to the DO 101 (unpublished, as an upload starts) and publishes it if asked. */
    private static int newPhoto(String token, boolean published) throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        String answer = api("POST", "tasks/101/photos", token, new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("photo[image]", "p.png", RequestBody.create(MediaType.parse("image/png"), png)).build());
        // The new id is read from the photo object of the answer.
        int id = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("photo").get("id").getAsInt();
        if (published)
            json("PUT", "photos/" + id, token, "{\"photo\":{\"published\":true}}");
        return id;
    }

    /** Likes the photo as brivovio, anna, ben, tester and a new person. */
    private static void likeByFiveBesidesCarla(int photoId) throws Exception {
        // A fresh account is created so the fifth like comes from someone who has not liked the
        // photo yet.
        String fresh = "liker" + System.nanoTime();
        json("POST", "users", null, "{\"user\":{\"username\":\"" + fresh + "\",\"password\":\"password1\"}}");
        // Name and password alternate in the array, hence the loop's step of two.
        String[] likers = {"brivovio", "team-pass-2016", "anna", "anna-pass1", "ben", "ben-pass1", "tester", "password1", fresh, "password1"};
        for (int i = 0; i < likers.length; i += 2)
            json("GET", "photos/" + photoId + "/like", token(likers[i], likers[i + 1]), null);
    }

    /** The photo as carla gets it from the server. */
    private static JsonObject photo(int id) throws Exception {
        // The photo object inside the answer, e.g. its liked flag, shortcode or published state.
        return new JsonParser().parse(json("GET", "photos/" + id, token("carla", "carla-pass1"), null)).getAsJsonObject().getAsJsonObject("photo");
    }
}
