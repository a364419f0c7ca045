/*
 * Robolectric tests that drive the account screens from end to end: onboarding, log in, password
 * reset, sign up by email, Facebook or Twitter, finding friends, the first walk-through, the
 * review prompt and log out. The tests build activities, type and tap through helpers inherited
 * from JobTest, and follow started intents to the next screen. They then check the stored user,
 * shared preferences, database tables, or the requests and mails the backend records. Sign-up
 * tests chain profile, next and submit in that order, because each returns the screen the next
 * step needs. name gives each run new usernames.
 */
package com.brivovio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.PopUpActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.FindFriends.FindFriendsActivity;
import com.brivovio.Login.ForgotPasswordActivity;
import com.brivovio.Login.LoginActivity;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.Onboarding.OnboardingActivity;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.CreateAccountActivity;
import com.brivovio.Signup.CreateEditProfile.CreateEditProfileActivity;
import com.brivovio.Signup.SignUpMethodActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.services.StatusesService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of issue 9, from onboarding to log out. */
public class AccountJobsTest extends JobTest {

    /**
     * Only name uses it, to vary the two-character suffix of new usernames.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void onboardingChangesPicturesAndOpensLogInAndSignUp() throws Exception {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        final ImageView picture = (ImageView) onboarding.findViewById(R.id.onboardingImageView);
        final Drawable first = picture.getDrawable();
        // The test waits until the image view holds a different drawable from the first one, so
        // the pictures must change without any tap.
        waitFor(() -> picture.getDrawable() != first);

        // The log-in button must start the log-in screen and the sign-in button the sign-up method
        // screen, each checked by the class name of the next started intent.
        click(onboarding, R.id.loginButton);
        assertEquals(LoginActivity.class.getName(), nextStarted(onboarding).getComponent().getClassName());
        click(onboarding, R.id.signInButton);
        assertEquals(SignUpMethodActivity.class.getName(), nextStarted(onboarding).getComponent().getClassName());
    }

    @Test
    public void logInStoresTheSessionAndOpensTheTabs() throws Exception {
        // logIn returns the tabs screen it reaches, and the checks then cover the intent flag, the
        // stored token, the cached main user and the verify call sent to the server.
        TabViewPageControllerActivity tabs = logIn("tester", "password1");
        assertTrue(tabs.getIntent().getBooleanExtra("hasSession", false));
        assertTrue(SharedPreferencesManager.checkIfAccessTokenExists(tabs));
        assertEquals("tester", mainUser(tabs).getUsername());
        assertTrue(backend.requests().contains("GET /api/v2/account/verify"));
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameTextView, "tester");
        type(login, R.id.passwordTextView, "not-the-password");
        click(login, R.id.loginButton);
        // The error arrives later, so the test waits for an AlertDialog to be the latest dialog
        // and then compares its message with the server's text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The username or password you entered is incorrect.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed log-in must neither start another screen nor store a main user id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SharedPreferencesManager.checkIfMainUserIdExists(login));
    }

    @Test
    public void showPasswordIconKeepsTheFieldATextField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView password = (TextView) login.findViewById(R.id.passwordTextView);
        click(login, R.id.loginShowPasswordImageView);
        // Each tap flips the input type, first to a visible-password variation and then back to a
        // hidden password, and the text class bit stays in both.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login, R.id.loginShowPasswordImageView);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void passwordLinkMailsTheReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The started intent is checked by resolving it through the package manager, so an intent
        // filter must route the link to the reset screen.
        clickLink((TextView) login.findViewById(R.id.forgotUserNameOrPassword), "com.brivovio://password");
        Intent link = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(),
                login.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Robolectric does not launch started intents by itself, so the reset screen is built from
        // the same intent with its class set explicitly.
        final ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                link.setClassName(login, ForgotPasswordActivity.class.getName())).setup().get();

        type(screen, R.id.forgotPasswordEmailEditText, "team@example.com");
        click(screen, R.id.forgotPasswordSendButton);
        // Success is read from the message label, and the backend's mail log must then hold the
        // reset mail for the typed address.
        waitFor(() -> ((TextView) screen.findViewById(R.id.forgotPasswordMessageTextView)).getText().toString()
                .equals("An e-mail has been sent to you."));
        assertTrue(backend.mails().contains("team@example.com: reset the password of brivovio"));
    }

    @Test
    public void signUpByEmailWithPicturesAndAThreeLetterName() throws Exception {
        // profile reaches the create-profile form through the skip path with the full name already
        // typed.
        CreateEditProfileActivity profile = profile("Erin Example");
        type(profile, R.id.createProfileLocationEditText, "Lisbon");
        pickPicture(profile, R.id.createProfilePhotoRequestContainer);
        // The picked picture is 600x400, yet the avatar's bitmap must be 300 wide, so the shown
        // avatar is expected at half the picked width.
        assertEquals(300, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.createProfileAvatarImageView))
                .getDrawable()).getBitmap().getWidth());
        pickPicture(profile, R.id.createBannerPhotoRequestContainer);
        assertTrue(((ImageView) profile.findViewById(R.id.createProfileBannerImageView)).getDrawable() instanceof BitmapDrawable);

        // name("e") yields e plus two base-36 characters, which is the three-letter name in the
        // test's title.
        String username = name("e");
        FindFriendsActivity findFriends = submit(next(profile), username);
        User me = mainUser(findFriends);
        assertEquals(username, me.getUsername());
        assertEquals("Erin Example", me.getFirstName());
        assertEquals("Lisbon", me.getLocale());
        // Uploaded images must come from the backend's host, with api/v2/ in the base URL replaced
        // by images/u for the avatar and by images/b for the banner.
        assertTrue(me.getProfileImageUrl().startsWith(backend.baseUrl().replace("api/v2/", "images/u")));
        assertTrue(me.getBannerImageUrl().startsWith(backend.baseUrl().replace("api/v2/", "images/b")));
    }

    @Test
    public void createAccountRefusesTakenAndInvalidNames() throws Exception {
        final CreateAccountActivity form = next(profile("Rita Rules"));
        final TextView username = (TextView) form.findViewById(R.id.createAccountUsernameTextView);
        type(form, R.id.createAccountEmailTextView, "rita@example.com");
        // A five-character password is below the eight-character minimum in the error text. The
        // backend already has the name anna, so the username field shows the taken error once the
        // availability check answers.
        type(form, R.id.createAccountPasswordTextView, "short");
        type(form, R.id.createAccountUsernameTextView, "anna");
        waitFor(() -> "Username already exists".equals(String.valueOf(username.getError())));
        // Tapping Create with the short password must put the length error on the password field.
        click(form, R.id.createAccountButton);
        assertEquals("Password must be at least 8 characters",
                String.valueOf(((TextView) form.findViewById(R.id.createAccountPasswordTextView)).getError()));

        type(form, R.id.createAccountPasswordTextView, "long-enough");
        // The name a b breaks the allowed-character rule. The form must report this in a dialog
        // and must not open the ProgressDialog that a real submit shows.
        type(form, R.id.createAccountUsernameTextView, "a b");
        click(form, R.id.createAccountButton);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("A username can only contain"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void signUpWithFacebookTakesTheProfile() throws Exception {
        // Gives the Facebook login a device account whose first name, last name, email and nested
        // location name must end up in the new profile.
        LoginManager.setDeviceAccount(new JSONObject().put("id", "fb601").put("first_name", "Fiona")
                .put("last_name", "Fjord").put("email", "fiona@example.com")
                .put("location", new JSONObject().put("name", "Bergen")));
        SignUpMethodActivity method = Robolectric.buildActivity(SignUpMethodActivity.class).setup().get();
        click(method, R.id.facebookInfoContainer);
        // follow takes the create-account screen that the Facebook tap leads to, and submit then
        // finishes the account with a new fb-prefixed username.
        FindFriendsActivity findFriends = submit(follow(method, CreateAccountActivity.class), name("fb"));

        User me = mainUser(findFriends);
        assertEquals("Fiona", me.getFirstName());
        assertEquals("Fjord", me.getLastName());
        // The full name is the first and last name joined by one space.
        assertEquals("Fiona Fjord", me.getFullName());
        assertEquals("Bergen", me.getLocale());
        assertEquals("fb601", me.getFacebookId());
    }

    @Test
    public void signUpWithTwitterTakesTheProfile() throws Exception {
        // The first name must get the whole display text, not the handle, the location becomes the
        // locale, and the long id 7001 comes back as the string 7001.
        Twitter.setDeviceAccount(new com.twitter.sdk.android.core.models.User(7001L, "tess_t", "Tess Tweet", "Tromso", null, null));
        SignUpMethodActivity method = Robolectric.buildActivity(SignUpMethodActivity.class).setup().get();
        click(method, R.id.twitterInfoContainer);
        FindFriendsActivity findFriends = submit(follow(method, CreateAccountActivity.class), name("tw"));

        User me = mainUser(findFriends);
        assertEquals("Tess Tweet", me.getFirstName());
        assertEquals("Tromso", me.getLocale());
        assertEquals("7001", me.getTwitterId());
    }

    @Test
    public void createAccountTogglesAnnounceTheAccount() throws Exception {
        // With both device accounts set, turning on both toggles must make one submit post once to
        // the Facebook feed and once as a tweet.
        LoginManager.setDeviceAccount(new JSONObject().put("id", "fb801").put("first_name", "Paula"));
        Twitter.setDeviceAccount(new com.twitter.sdk.android.core.models.User(8001L, "paula_t", "Paula", null, null, null));
        CreateAccountActivity form = next(profile("Paula Post"));
        click(form, R.id.createAccountFacebookPostToggle);
        click(form, R.id.createAccountTwitterPostToggle);
        String username = name("pp");
        submit(form, username);

        // Exactly one feed post is made, with the join message and a link of the share URL plus
        // the username. The tweet puts the same link in its text, followed by a hashtag line.
        assertEquals(1, GraphRequest.postedFeed.size());
        assertEquals("I just joined @BRIVOVIO!", GraphRequest.postedFeed.get(0).getString("message"));
        assertEquals(AppConstants.SHARE_URL + username, GraphRequest.postedFeed.get(0).getString("link"));
        assertEquals("I just joined @BRIVOVIO. Check out my profile: " + AppConstants.SHARE_URL + username + " \n#BRIVOVIO",
                StatusesService.posted.get(0));
    }

    @Test
    public void findFriendsFollowsTheSuggestedPeopleAndTheToggles() throws Exception {
        // Right after sign-up the backend must report three people followed, so the suggested
        // users start out selected and followed.
        final FindFriendsActivity findFriends = submit(next(profile("Finn Friends")), name("ff"));
        waitFor(() -> following(findFriends) == 3);
        // Rows are laid out before they are read, since findViewHolderForAdapterPosition only
        // finds holders that are laid out.
        layOut(findFriends);
        RecyclerView list = (RecyclerView) findFriends.findViewById(R.id.findFriendsSuggestedRecyclerView);
        // Four rows: row 0 is the header that holds select-all, and rows 1 to 3 are the three
        // suggested users.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(radio(list, 1).isChecked());

        // Unchecking one user must drop the server's count from three to two.
        radio(list, 1).performClick();
        waitFor(() -> following(findFriends) == 2);
        TextView selectAll = (TextView) row(list, 0).findViewById(R.id.suggestedUsersSelectAllTextView);
        // With some users still followed, the button deselects all, taking the count to zero and
        // the label to SELECT ALL. A second tap follows all three again and turns the label back
        // to DESELECT ALL.
        selectAll.performClick();
        waitFor(() -> following(findFriends) == 0);
        layOut(findFriends);
        assertFalse(radio(list, 3).isChecked());
        assertEquals("SELECT ALL", selectAll.getText().toString());

        selectAll.performClick();
        waitFor(() -> following(findFriends) == 3);
        layOut(findFriends);
        assertTrue(radio(list, 1).isChecked());
        assertEquals("DESELECT ALL", selectAll.getText().toString());
    }

    @Test
    public void walkThroughDoFromFindFriendsSkipsToTheTabs() throws Exception {
        FindFriendsActivity findFriends = submit(next(profile("Walt Walker")), name("wt"));
        // Next in the find-friends toolbar must open the task overview for task 102.
        click(findFriends, R.id.toolbarNextButton);
        final TaskOverviewActivity overview = follow(findFriends, TaskOverviewActivity.class);
        assertEquals(102, ((Task) overview.getIntent().getParcelableExtra("task")).getId());
        // The description view may be missing or empty at first, so each poll lays the screen out
        // again and checks for both.
        waitFor(() -> {
            layOut(overview);
            TextView description = (TextView) overview.findViewById(R.id.taskOverViewDescriptionTextView);
            return description != null && description.getText().toString().startsWith("Shoe this");
        });
        assertEquals(View.VISIBLE, overview.findViewById(R.id.skipButton).getVisibility());

        // Skip must open the tabs and finish the overview, so going back does not return to it.
        click(overview, R.id.skipButton);
        TabViewPageControllerActivity tabs = follow(overview, TabViewPageControllerActivity.class);
        assertTrue(overview.isFinishing());
        ((TabLayout) tabs.findViewById(R.id.mainTabLayout)).getTabAt(4).select();
        // Tab index 4 must show the new user's profile, with the full name typed at sign-up.
        waitFor(() -> { layOut(tabs); return tabs.findViewById(R.id.userProfileNameTextView) != null
                && text(tabs, R.id.userProfileNameTextView).equals("Walt Walker"); });
    }

    @Test
    public void reviewPromptShowsOnlyOnTheFirstStart() throws Exception {
        // The first start after log-in shows the review prompt, a PopUpActivity dialog, and its
        // negative button must dismiss it.
        logIn("tester", "password1");
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt instanceof PopUpActivity);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());

        // Starting again from the start-up screen reaches the tabs while the latest alert dialog
        // is still the old prompt, so no second prompt was shown.
        Activity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        follow(startUp, TabViewPageControllerActivity.class);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logOutFromTheProfileMenuClearsEverything() throws Exception {
        final TabViewPageControllerActivity tabs = logIn("tester", "password1");
        // A Facebook token is set by hand so that the test can check log out clears it too.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb5", new HashSet<String>()));
        // The profile tab counts as ready once the edit button reads EDIT PROFILE.
        waitFor(() -> {
            layOut(tabs);
            TextView edit = (TextView) tabs.findViewById(R.id.userProfileEditProfileButton);
            return edit != null && edit.getText().toString().equals("EDIT PROFILE");
        });
        // The users table must hold rows first, so the later zero counts show that log out deleted
        // them.
        SQLiteDatabase db = AppDAO.getInstance().getWriteableDb(tabs);
        assertTrue(DatabaseUtils.queryNumEntries(db, "users_table") > 0);

        click(tabs, R.id.userProfileEditProfileButton);
        // The edit button opens a menu in a new window. The last view the window manager holds is
        // that popup, and listIn digs its list out of it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(tabs.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        // The item is found by its Logout text rather than by position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals("Logout"))
                menu.performItemClick(null, i, i);
        idle();

        // Log out must lead to onboarding, finish the tabs, empty the users and photos tables,
        // drop the stored token and clear the Facebook token.
        follow(tabs, OnboardingActivity.class);
        assertTrue(tabs.isFinishing());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "users_table"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "photos_table"));
        assertFalse(SharedPreferencesManager.checkIfAccessTokenExists(tabs));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** Sign Up → "skip" → the create-profile form with the name typed. */
    private static CreateEditProfileActivity profile(String fullName) throws Exception {
        SignUpMethodActivity method = Robolectric.buildActivity(SignUpMethodActivity.class).setup().get();
        click(method, R.id.skipThisButton);
        CreateEditProfileActivity profile = follow(method, CreateEditProfileActivity.class);
        type(profile, R.id.createProfileNameEditText, fullName);
        return profile;
    }

    /**
     * Tapping Next on the profile form must start the create-account screen, which is returned.
     */
    private static CreateAccountActivity next(CreateEditProfileActivity profile) throws Exception {
        click(profile, R.id.nextButton);
        return follow(profile, CreateAccountActivity.class);
    }

    /** Fills the account form and taps Create until the availability check lets it through. */
    private static FindFriendsActivity submit(final CreateAccountActivity form, String username) throws Exception {
        // Email and password are derived from the username, so each account gets its own address
        // and a password longer than eight characters.
        type(form, R.id.createAccountEmailTextView, username + "@example.com");
        type(form, R.id.createAccountPasswordTextView, "secret-pass");
        type(form, R.id.createAccountUsernameTextView, username);
        // Create is tapped again on each poll, because a tap made before the availability check
        // answers may be refused. A ProgressDialog marks the submit that got through.
        waitFor(() -> {
            click(form, R.id.createAccountButton);
            return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
        });
        return follow(form, FindFriendsActivity.class);
    }

    /** Taps a picture container, and in the camera screen picks a 600x400 picture from the gallery. */
    private static void pickPicture(CreateEditProfileActivity profile, int container) throws Exception {
        // Camera and storage are granted up front so that the container tap starts the camera
        // screen.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, container);
        Intent toCamera = nextStarted(profile);
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        // The camera screen must start a chooser at once, and that request is answered with the
        // file below.
        Intent chooser = nextStarted(camera);
        File picture = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 600x400 PNG to serve as the picked gallery image.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI goes back to the camera screen as the chooser's result. Once the camera
        // finishes, its result code and intent are handed to the profile form as the answer to its
        // own request.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(camera::isFinishing);
        shadowOf(profile).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * 36*36 plus a value below 36*35 lies in 1296..2555, which in base 36 is 100..1yz. Dropping
     * the leading 1 leaves 00..yz. For example, nextInt giving 37 yields 1333, which is 111, so
     * prefix e yields e11.
     */
    private static String name(String prefix) {
        return prefix + Integer.toString(36 * 36 + RANDOM.nextInt(36 * 35), 36).substring(1);
    }

    /**
     * Reads the signed-in user from the local database by the main user id in shared preferences,
     * so it reflects what the app stored rather than the server.
     */
    private static User mainUser(Context context) {
        return AppDAO.getInstance().getMainUser(SharedPreferencesManager.getMainUserId(context), context);
    }

    /** How many people the signed-in user follows, as the backend says. */
    private static int following(Context context) throws Exception {
        // Asks the server with the stored token, unlike mainUser, so follow changes are checked
        // where they land.
        String user = call("GET", "users/" + SharedPreferencesManager.getMainUserId(context),
                SharedPreferencesManager.getAccessToken(context), null, null);
        return new JSONObject(user).getJSONObject("user").getInt("following_count");
    }

    /**
     * The position must be laid out: findViewHolderForAdapterPosition returns null otherwise, and
     * reading itemView then throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The suggested-user radio in that row is cast to CompoundButton, which is enough for
     * isChecked and performClick.
     */
    private static CompoundButton radio(RecyclerView list, int position) {
        return (CompoundButton) row(list, position).findViewById(R.id.suggestedUserRadioButton);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, counting the view itself, or
     * null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

}
