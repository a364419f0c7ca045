/*
 * Drives screens end to end under Robolectric, each reached the way the app reaches it: a link in
 * a text, a dialog button, a search query or a tap. A test starts from an activity or a login,
 * takes the Intent that screen started, builds the next activity from it, and checks what that
 * screen shows or what the backend recorded. Helpers such as logIn, follow, nextStarted,
 * clickLink, waitFor and idle are inherited from JobTest. waitFor is given conditions that only
 * become true after asynchronous work finishes. followLink checks the manifest's routing, so a
 * link that stops reaching its screen fails the test.
 */
package com.brivovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovio.AppPageViewer.PopUpActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.AppPageViewer.WebViewActivity;
import com.brivovio.Comments.CommentsActivity;
import com.brivovio.Login.ForgotPasswordActivity;
import com.brivovio.Login.LoginActivity;
import com.brivovio.Search.SearchActivity;
import com.brivovio.Signup.CreateAccountActivity;
import com.brivovio.Tasks.CategoryListActivity;
import com.brivovio.Tasks.TaskCreation.TaskCreationActivity;
import com.brivovio.UserListing.UserListingAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of issue 5, each opened from its real caller.
 */
public class ScreensTest extends JobTest {

    @Test
    public void forgotUsernameLinkMailsTheReminder() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reminder link is picked out by its URL, and the Intent it starts must resolve to
        // ForgotPasswordActivity.
        clickLink((TextView) login.findViewById(R.id.forgotUserNameOrPassword), "com.brivovio://username");
        final ForgotPasswordActivity screen = followLink(login, ForgotPasswordActivity.class);

        type(screen, R.id.forgotPasswordEmailEditText, "tester@example.com");
        click(screen, R.id.forgotPasswordSendButton);
        // The success text only appears after the request returns, so the test waits for it before
        // it reads the backend's mail list.
        waitFor(() -> text(screen, R.id.forgotPasswordMessageTextView).equals("An e-mail has been sent to you."));
        assertTrue(backend.mails().contains("tester@example.com: your username is tester"));

        // The same screen is reused with an address no account has, so its message must change to
        // the failure text.
        type(screen, R.id.forgotPasswordEmailEditText, "nobody@example.com");
        click(screen, R.id.forgotPasswordSendButton);
        waitFor(() -> text(screen, R.id.forgotPasswordMessageTextView).equals("The e-mail could not be sent."));
    }

    @Test
    public void privacyLinkShowsThePageInTheWebView() throws Exception {
        CreateAccountActivity createAccount = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // The link carries the page address after "url?", and the test checks that exact address
        // reaches the web view.
        clickLink((TextView) createAccount.findViewById(R.id.privacyPolicyTextView), "com.brivovio.web://url?http://photoapp.example/privacy");
        WebViewActivity screen = followLink(createAccount, WebViewActivity.class);

        WebView webView = (WebView) screen.findViewById(R.id.webView);
        // The shadow returns the last URL given to the WebView, which shows the screen loaded the
        // page from the link.
        assertEquals("http://photoapp.example/privacy", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void reviewPromptOpensTheStorePage() throws Exception {
        // After login the main tabs show the review prompt; it is taken as the latest alert dialog
        // and must be a PopUpActivity.
        TabViewPageControllerActivity tabs = logIn("tester", "password1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof PopUpActivity);
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click queued before the started Intent is read.
        idle();
        Intent store = nextStarted(tabs);
        // A VIEW Intent with the market scheme and the app's package id opens the app's store
        // page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brivovio", store.getDataString());
    }

    @Test
    public void discoverSearchShowsPeopleForTheTerm() throws Exception {
        final TabViewPageControllerActivity tabs = logIn("tester", "password1");
        // The search bar only exists once the discover tab's views are built, so the test waits
        // for it. Passing true to setQuery submits the query.
        waitFor(() -> tabs.findViewById(R.id.discoverEndlessSearchBarEditTextView) != null);
        ((SearchView) tabs.findViewById(R.id.discoverEndlessSearchBarEditTextView)).setQuery("anna", true);
        idle();
        SearchActivity search = follow(tabs, SearchActivity.class);

        TabLayout tabLayout = (TabLayout) search.findViewById(R.id.searchTabLayout);
        assertEquals(3, tabLayout.getTabCount());
        // The third tab, index 2, is the people tab; selecting it must move the pager to page 2.
        tabLayout.getTabAt(2).select();
        idle();
        assertEquals(2, ((ViewPager) search.findViewById(R.id.searchViewPager)).getCurrentItem());
        final UserListingAdapter people = (UserListingAdapter) ((RecyclerView) search.findViewById(R.id.userListingRecyclerView)).getAdapter();
        // mUsers fills only when the search answer arrives, and its first entry must be the user
        // named for the term.
        waitFor(() -> people.mUsers.size() > 0);
        assertEquals("anna", people.mUsers.get(0).getUsername());
    }

    @Test
    public void mentionListsUsersAndCompletesTheHandle() throws Exception {
        final TabViewPageControllerActivity tabs = logIn("tester", "password1");
        // layOut runs inside the condition on each check, so rows that arrive later get laid out
        // and the comment button can be found.
        waitFor(() -> { layOut(tabs); return tabs.findViewById(R.id.mainPhotoFeedAddCommentButton) != null; });
        click(tabs, R.id.mainPhotoFeedAddCommentButton);
        final CommentsActivity comments = follow(tabs, CommentsActivity.class);

        // The first edit only arms the mention search; the second key searches once, so no
        // answer to an earlier, emptier word can arrive late and hide the list.
        EditText edit = (EditText) comments.findViewById(R.id.editCommentTextView);
        edit.setText("hi @a");
        edit.append("n");
        // The static fragment's root view is the list; it takes the <fragment> tag's id.
        final RecyclerView users = (RecyclerView) comments.getSupportFragmentManager().findFragmentById(R.id.userListingFragment).getView();
        waitFor(() -> users.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, comments.findViewById(R.id.userListingContainer).getVisibility());

        layOut(comments);
        // Laying the screen out first gives the list view holders, which
        // findViewHolderForAdapterPosition needs to find row 0.
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Tapping the user completes the partial handle "@an" to "@anna" and empties the
        // suggestion list.
        assertEquals("hi @anna", edit.getText().toString());
        assertEquals(0, users.getAdapter().getItemCount());
    }

    @Test
    public void categoryPickerListsTheFetchedCategories() throws Exception {
        // Logging in first gives the session the categories request needs; the creation screen is
        // then built directly instead of being reached through the tabs.
        logIn("tester", "password1");
        TaskCreationActivity creation = Robolectric.buildActivity(TaskCreationActivity.class).setup().get();
        click(creation, R.id.chooseACategory);
        final CategoryListActivity picker = follow(creation, CategoryListActivity.class);

        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.categoryListingRecyclerView);
        // The list must come to hold more than two rows, and the request log must show the
        // categories fetch.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        assertTrue(backend.requests().contains("GET /api/v2/categories"));
    }

    /** Follows a link's implicit Intent to the activity the manifest registers for it. */
    private static <T extends Activity> T followLink(Activity from, Class<T> screen) throws Exception {
        // The link's Intent names no class, so the package manager resolves it through the
        // manifest, and the assert fails if another activity claims it. Setting the class name
        // makes the Intent explicit, and the activity is built with it so it still gets the link's
        // data.
        Intent intent = nextStarted(from);
        ResolveInfo target = from.getPackageManager().resolveActivity(intent, 0);
        assertEquals(screen.getName(), target.activityInfo.name);
        intent.setClassName(from, target.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
