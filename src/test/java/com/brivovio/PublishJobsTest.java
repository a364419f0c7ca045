/*
 * Drives the photo publishing flow under Robolectric as a signed-in user, then checks what it left
 * in the app's database, the backend's request log, toasts, dialogs and shared preferences. The
 * flow runs from the tabs through the camera screen, its permission dialogs and the chooser
 * result, then the preview, the publishing screen, the background upload service, and the screens
 * that pick, search for or create a DO and its category. Screens are chained by hand: follow opens
 * the screen a caller started, and returnResult waits for that screen to finish and delivers its
 * result back to the caller. The upload only runs when runUpload builds PhotoPublishingService
 * from the Intent the app started, so a publish click must come before it. Tests share the backend
 * from JobTest, the app file camera_image.jpg that publishingScreen reuses, and the static feeds
 * GraphRequest.postedFeed and StatusesService.posted.
 */
package com.brivovio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.Task;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.TaskListing.TaskListingActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.Tasks.CategoryListActivity;
import com.brivovio.Tasks.PhotoPreviewActivity;
import com.brivovio.Tasks.PhotoPublishingActivity;
import com.brivovio.Tasks.PhotoPublishingService;
import com.brivovio.Tasks.TaskCreation.TaskCreationActivity;
import com.brivovio.Tasks.TaskSelection.TaskListSearchActivity;
import com.brivovio.Tasks.TaskSelection.TaskSelectionActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.StatusesService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: take or pick a photo and publish it, choose its DO, share it, create a DO and pick its
 * category. Signed in as brivovio, whose photos and DOs no other test uses.
 */
public class PublishJobsTest extends JobTest {

    /**
     * Row text used to find this DO in the search results and in the user's own DO list; the
     * search test expects this text to belong to DO 107.
     */
    private static final String DOOR = "Photograph a door that tells a story.";

    @Test
    public void takenPhotoIsPublishedToFeedProfileAndDo() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        CameraActivity camera = openCamera(tabs);
        // The camera screen explains itself in its own dialog before asking the system, and the
        // positive button leads to the system request.
        assertEquals("Camera Permission request", dialogTitle());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Whatever the screen asked for is granted on the shadow application before the answer is
        // delivered, so later permission checks agree with the answers passed in (0 is
        // PERMISSION_GRANTED).
        String[] asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        camera.onRequestPermissionsResult(CameraActivity.CAMERA_PERMISSION_REQUEST_CODE, asked, new int[]{0, 0});
        // With the camera allowed, the chooser's first initial intent is the camera capture. Its
        // EXTRA_OUTPUT Uri names the file the camera app would fill, so the test writes a 40x30
        // JPEG at that path itself.
        Intent chooser = nextStarted(camera);
        Intent cameraApp = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File shot = picture(new File(((Uri) cameraApp.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        // A capture result carries no data Intent, so the screen has to find the picture through
        // the output path it chose.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, null);
        // The screen records the shot in the media store: the first insert goes to the external
        // images table with the file's path in the DATA column.
        ShadowContentResolver.InsertStatement added = shadowOf(camera.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, added.getUri());
        assertEquals(shot.getPath(), added.getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        PhotoPreviewActivity preview = returnPicture(tabs, camera);
        click(preview, R.id.photoPreviewRotateButton);
        click(preview, R.id.photoPreviewDoneButton);
        PhotoPublishingActivity publish = follow(preview, PhotoPublishingActivity.class);
        type(publish, R.id.photoPublishCaptionEditText, "Red door at dusk");
        publishAndUpload(publish);
        // Lets main-looper work posted up to one second ahead run before the publishing result
        // goes back to the preview.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        returnResult(preview, publish);
        assertTrue(preview.isFinishing());

        // lastUpload()[0] is the DO from the last POST path, and [1] is the photo id from the last
        // PUT.
        assertEquals(27369, lastUpload()[0]);
        int id = lastUpload()[1];
        waitFor(() -> rowWith(tabs, R.id.photoFeedRecyclerView, "Red door at dusk") != null);
        // holds leaves the cursor on the matching row, so the aspect read below comes from this
        // photo's row.
        assertTrue(holds(AppDAO.getInstance().getPhotosForUser(1, tabs), id));
        Cursor doPhotos = AppDAO.getInstance().getPhotoCursorForTask(27369, true, tabs);
        assertTrue(holds(doPhotos, id));
        // The 40x30 shot, turned once by the rotate button, is 30 wide by 40 high, a 3:4 portrait,
        // which is stored as 600:800.
        assertEquals("600:800", doPhotos.getString(doPhotos.getColumnIndex("aspect")));
    }

    @Test
    public void withoutCameraPermissionTheGalleryPictureIsTaken() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        CameraActivity camera = openCamera(tabs);
        // Refusing the explanation dialog skips the camera. The chooser then has no initial
        // intents and wraps only an ACTION_GET_CONTENT picker.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = nextStarted(camera);
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = picture(new File(camera.getCacheDir(), "picked.jpg"), 30, 40);
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked picture is written again as camera_image.jpg in the app's files directory,
        // which the preview reads.
        BufferedImage taken = ImageIO.read(returnPicture(tabs, camera).getFileStreamPath("camera_image.jpg"));
        // The 30x40 pick is scaled to 800 wide, and its height becomes 40 * 800 / 30 = 1066.67,
        // cut to 1066.
        assertEquals("800x1066", taken.getWidth() + "x" + taken.getHeight());
    }

    @Test
    public void cameraAskedAgainFromTheDenialKeepsEachAnswerAndOpensTheChooserOnce() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        CameraActivity camera = openCamera(tabs);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        // Both permissions are denied (-1 is PERMISSION_DENIED), which brings up the denial
        // dialog, and its positive button asks again.
        camera.onRequestPermissionsResult(CameraActivity.CAMERA_PERMISSION_REQUEST_CODE, asked, new int[]{-1, -1});
        assertEquals("File Permission Denied", dialogTitle());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        // On the second request only WRITE_EXTERNAL_STORAGE is granted and every other permission
        // is answered with -1.
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            answers[i] = asked[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ? 0 : -1;
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera.onRequestPermissionsResult(CameraActivity.CAMERA_PERMISSION_REQUEST_CODE, asked, answers);
        // Each permission's answer is stored in its own preference, so a mixed answer leaves write
        // allowed and camera refused.
        assertTrue(SharedPreferencesManager.getHasWritePermission(camera));
        assertFalse(SharedPreferencesManager.getHasCameraPermission(camera));
        int choosers = 0;
        // Drains every started activity and counts the choosers. The two permission rounds must
        // still open exactly one chooser.
        for (Intent started; (started = shadowOf(camera).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) choosers++;
        assertEquals(1, choosers);
    }

    @Test
    public void uploadTimeoutIsReportedAndRetried() throws Exception {
        signIn();
        try (FileOutputStream out = app().openFileOutput("camera_image.jpg", 0)) {
            // publishingScreen only writes a picture when none exists, so this 64 MiB file is the
            // one that gets uploaded.
            out.write(new byte[64 << 20]); // more than the socket buffers hold
        }
        PhotoPublishingActivity publish = publishingScreen();
        click(publish, R.id.publishPhotoShouldPublishSwitch); // kept out of others' lists
        click(publish, R.id.publishPhotoButton);
        // The backend holds back the next upload, which runUpload then starts.
        backend.stallNextUpload();
        runUpload();
        Thread.sleep(12000); // the upload's write timeout is OkHttp's 10 s, counted once the buffers are full
        // First the timeout toast shows, then the retry finishes and the success toast replaces
        // it.
        waitFor(() -> ShadowToast.showedToast("Request timed out due to slow internet connection. Retrying in 5 seconds."));
        waitFor(() -> "Your photo successfully uploaded!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoKeptOffMyFeedGoesToMyProfileAndDownloadsStayAllowed() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        PhotoPublishingActivity publish = publishingScreen();
        // Clicking a switch flips it from its default: the photo stays off the feed and becomes
        // downloadable.
        click(publish, R.id.publishPhotoShouldPublishSwitch);
        click(publish, R.id.publishPhotoDownloadableSwitch);
        publishAndUpload(publish);
        int id = lastUpload()[1];
        Cursor profile = AppDAO.getInstance().getPhotosForUser(1, tabs);
        assertTrue(holds(profile, id));
        assertEquals(1, profile.getInt(profile.getColumnIndex("downloadable")));
        // The feed query for user 1 must not hold the photo, while the profile query above does.
        assertFalse(holds(AppDAO.getInstance().getCursorForQueryString(QueryStringBuilder.queryStringForPhotoFeedCursor(1), tabs), id));
        // A freshly opened publishing screen starts with downloadable checked, so the choice
        // carries over to the next photo.
        assertTrue(((Switch) publishingScreen().findViewById(R.id.publishPhotoDownloadableSwitch)).isChecked());
    }

    @Test
    public void photoIsPostedToTheDoFoundBySearch() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        PhotoPublishingActivity publish = publishingScreen();
        TaskSelectionActivity selection = selectDo(publish, R.id.searchForTaskRelativeLayout);
        TaskListSearchActivity search = follow(selection, TaskListSearchActivity.class);
        type(search, R.id.taskSearchEditTextView, "door");
        waitFor(() -> rowWith(search, R.id.taskSearchRecyclerView, DOOR) != null);
        View shown = rowWith(search, R.id.taskSearchRecyclerView, DOOR);
        search.resultsReturnedFromApi(new ArrayList<Task>()); // newer results replace the list; the old row is tapped before layout
        // Tapping the row left over from the replaced list must not pick a DO or close the search
        // screen.
        shown.performClick();
        assertFalse(search.isFinishing());
        // A new query shows the DO again; tapping it now finishes the search, and its result
        // passes through the selection screen to the publishing screen.
        type(search, R.id.taskSearchEditTextView, "a door");
        tapRow(search, R.id.taskSearchRecyclerView, DOOR);
        returnResult(selection, search);
        returnResult(publish, selection);
        assertEquals(DOOR, text(publish, R.id.taskSelectionTextView));

        publishAndUpload(publish);
        // The photo is posted under DO 107, the DO the search returned, and the DO's photo list
        // holds it.
        assertEquals(107, lastUpload()[0]);
        assertTrue(holds(AppDAO.getInstance().getPhotoCursorForTask(107, true, tabs), lastUpload()[1]));
    }

    @Test
    public void myDoOrANewlyWrittenDoBecomesThePhotosDo() throws Exception {
        signIn();
        PhotoPublishingActivity publish = publishingScreen();
        TaskSelectionActivity selection = selectDo(publish, R.id.chooseFromMyTasksRelativeLayout);
        TaskListingActivity mine = follow(selection, TaskListingActivity.class);
        // The same DO text is reached through the user's own DO list instead of search.
        tapRow(mine, R.id.taskListingRecyclerView, DOOR);
        returnResult(selection, mine);
        returnResult(publish, selection);
        assertEquals(DOOR, text(publish, R.id.taskSelectionTextView));

        selection = selectDo(publish, R.id.writeATaskRelativeLayout);
        TaskCreationActivity creation = follow(selection, TaskCreationActivity.class);
        type(creation, R.id.taskCreationEditTextView, "Photograph a bench in the rain.");
        pickCategory(creation, "Street");
        click(creation, R.id.publishTaskButton);
        returnResult(selection, creation);
        returnResult(publish, selection);
        assertEquals("Photograph a bench in the rain.", text(publish, R.id.taskSelectionTextView));

        click(publish, R.id.publishPhotoButton);
        // The DO the creation screen handed back is read from its result Intent, and the upload
        // must carry that DO's id.
        Task created = shadowOf(creation).getResultIntent().getParcelableExtra(TaskCreationActivity.INTENT_TASK);
        // The publish click starts the upload service, and its Intent names the DO chosen last:
        // the new one, not the listed one.
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(created.getId(), upload.getIntExtra(PhotoPublishingService.INTENT_TASK_ID, 0));
    }

    @Test
    public void newPhotoIsSharedToFacebookAndTwitterUntilTurnedOff() throws Exception {
        signIn();
        // Device accounts let the share toggles sign in to Facebook and Twitter without any UI.
        LoginManager.setDeviceAccount(new JSONObject().put("id", "fb-1").put("first_name", "Bri"));
        Twitter.setDeviceAccount(new User(77L, "bri", "Bri Vovio", null, null, null));
        PhotoPublishingActivity publish = publishingScreen();
        click(publish, R.id.facebookShareContainer);
        click(publish, R.id.twitterShareContainer);
        // A turned-on share shows the service's own colour as the container background.
        assertEquals(0xFF3b5998, ((ColorDrawable) publish.findViewById(R.id.facebookShareContainer).getBackground()).getColor());
        assertEquals(0xFF4099FF, ((ColorDrawable) publish.findViewById(R.id.twitterShareContainer).getBackground()).getColor());
        publishAndUpload(publish);
        // Both shares link the uploaded image, whose link contains images/p followed by the photo
        // id and a dash.
        String image = "images/p" + lastUpload()[1] + "-";
        assertTrue(GraphRequest.postedFeed.get(0).getString("link").contains(image));
        assertTrue(StatusesService.posted.get(0).contains(image) && StatusesService.posted.get(0).endsWith("#BRIVOVIO"));

        // The second screen starts with both shares on, so these clicks turn them off and nothing
        // more is posted.
        publish = publishingScreen();
        click(publish, R.id.facebookShareContainer);
        click(publish, R.id.twitterShareContainer);
        publishAndUpload(publish);
        assertEquals(1, GraphRequest.postedFeed.size());
        assertEquals(1, StatusesService.posted.size());
    }

    @Test
    public void sharingTurnsOnWithPublishPermissionAndTwitterTurnsBackOn() throws Exception {
        signIn();
        LoginManager.setDeviceAccount(new JSONObject().put("id", "fb-1").put("first_name", "Bri"));
        // The current Facebook token holds only public_profile, so turning the share on must add
        // publish_actions.
        AccessToken.setCurrentAccessToken(new AccessToken("token-fb-1", "fb-1", new HashSet<>(Arrays.asList("public_profile"))));
        Twitter.setDeviceAccount(new User(77L, "bri", "Bri Vovio", null, null, null));
        PhotoPublishingActivity publish = publishingScreen();
        click(publish, R.id.facebookShareContainer);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertEquals(0xFF3b5998, ((ColorDrawable) publish.findViewById(R.id.facebookShareContainer).getBackground()).getColor());
        click(publish, R.id.twitterShareContainer);
        // The second click turns Twitter off and stores off as the default, and the third click
        // turns it on and stores on again.
        click(publish, R.id.twitterShareContainer);
        assertFalse(SharedPreferencesManager.getTwitterShareDefaultOn(publish));
        click(publish, R.id.twitterShareContainer);
        assertEquals(0xFF4099FF, ((ColorDrawable) publish.findViewById(R.id.twitterShareContainer).getBackground()).getColor());
        assertTrue(SharedPreferencesManager.getTwitterShareDefaultOn(publish));
    }

    @Test
    public void publishScreenRecreatedWithItsStateStillPublishes() throws Exception {
        signIn();
        Intent intent = publishingScreen().getIntent();
        // The screen is set up and recreated before publishing, so the upload works from the
        // restored state and not from the first instance.
        publishAndUpload(Robolectric.buildActivity(PhotoPublishingActivity.class, intent).setup().recreate().get());
    }

    @Test
    public void createdDoOpensItsScreen() throws Exception {
        TabViewPageControllerActivity tabs = signIn();
        layOut(tabs);
        click(tabs, R.id.addATaskImageView);
        TaskCreationActivity creation = follow(tabs, TaskCreationActivity.class);
        // Typing 150 characters keeps only 140, and the counter then shows 0 left.
        type(creation, R.id.taskCreationEditTextView, new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, text(creation, R.id.taskCreationEditTextView).length());
        assertEquals("0", text(creation, R.id.textCountTextView));
        // "Photograph a bridge at night." is 29 characters, leaving 140 - 29 = 111.
        type(creation, R.id.taskCreationEditTextView, "Photograph a bridge at night.");
        assertEquals("111", text(creation, R.id.textCountTextView));

        click(creation, R.id.publishTaskButton);
        // Publishing before a category is picked is refused with the "Woops!" dialog.
        assertEquals("Woops!", dialogTitle());
        pickCategory(creation, "Light");
        click(creation, R.id.submitToPublic);
        click(creation, R.id.publishTaskButton);
        returnResult(tabs, creation);
        // After the creation result arrives, the tabs open the overview of the created DO, which
        // the assertions below check.
        TaskOverviewActivity overview = follow(tabs, TaskOverviewActivity.class);
        Task task = overview.getIntent().getParcelableExtra(TaskOverviewActivity.INTENT_TASK);
        assertEquals("Photograph a bridge at night.", task.getDescription());
        assertEquals("Light unpublished", task.getCategory().getName() + " " + task.getState());
    }

    @Test
    public void doTheServerRefusesShowsTheFailure() throws Exception {
        signIn();
        // No description is typed, so the backend refuses the DO. The failure dialog appears and
        // the screen stays open.
        TaskCreationActivity creation = Robolectric.buildActivity(TaskCreationActivity.class).setup().get();
        pickCategory(creation, "Food");
        click(creation, R.id.publishTaskButton);
        waitFor(() -> "Something went wrong".equals(dialogTitle()));
        assertFalse(creation.isFinishing());
    }

    @Test
    public void doSentAfterThePasswordChangedElsewhereShowsTheFailure() throws Exception {
        signIn();
        TaskCreationActivity creation = Robolectric.buildActivity(TaskCreationActivity.class).setup().get();
        type(creation, R.id.taskCreationEditTextView, "Photograph a bridge at night.");
        pickCategory(creation, "Food");
        quiet();
        // The session ends and the stored password no longer signs in, so the token request is refused.
        backend.revokeTokens();
        SharedPreferencesManager.setPassword("changed-elsewhere", app());
        click(creation, R.id.publishTaskButton);
        waitFor(() -> "Something went wrong".equals(dialogTitle()));
    }

    @Test
    public void categoryListShowsTheServersCategories() throws Exception {
        signIn();
        TaskCreationActivity creation = Robolectric.buildActivity(TaskCreationActivity.class).setup().get();
        click(creation, R.id.chooseACategory);
        CategoryListActivity picker = follow(creation, CategoryListActivity.class);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.categoryListingRecyclerView);
        // The adapter fills asynchronously, so the list is read only once it holds the five
        // categories the backend returns.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        layOut(picker);
        String names = "";
        // Reads each row's name in adapter order after layout, and the expected string keeps the
        // backend's order.
        for (int i = 0; i < 5; i++)
            names += ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.categoryNameTextView)).getText() + " ";
        assertEquals("Street Everyday Light Food People ", names);
        // Tapping the fifth row, People, must close the picker and fill the creation screen's
        // category text.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        returnResult(creation, picker);
        assertEquals("People", text(creation, R.id.categorySelectionTextView));
    }

    // ---------------------------------------------------------------- steps

    private static TabViewPageControllerActivity signIn() throws Exception {
        // Always signs in as the same account, whose user id the database checks use as 1.
        return logIn("brivovio", "team-pass-2016");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the Create tab's photo button, with a camera app on the device, and opens the camera screen. */
    private static CameraActivity openCamera(TabViewPageControllerActivity tabs) throws Exception {
        // Registers MediaStoreProvider under the media store authority, so the chooser's call to
        // it gets an answer.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        // Lists a camera app for ACTION_IMAGE_CAPTURE. With no app to resolve it, the screen could
        // not offer the camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        layOut(tabs);
        click(tabs, R.id.addAPhotoImageView);
        return follow(tabs, CameraActivity.class);
    }

    /** Waits for the camera screen to finish with the picture and follows the tabs to the preview. */
    private static PhotoPreviewActivity returnPicture(TabViewPageControllerActivity tabs, CameraActivity camera) throws Exception {
        returnResult(tabs, camera);
        return follow(tabs, PhotoPreviewActivity.class);
    }

    /** The publishing screen as the preview opens it, for the picture the camera screen wrote. */
    private static PhotoPublishingActivity publishingScreen() throws Exception {
        // An existing file is kept, so a test can write its own contents before opening the
        // screen.
        File file = app().getFileStreamPath("camera_image.jpg");
        if (!file.exists())
            picture(file, 80, 60);
        Intent intent = new Intent(app(), PhotoPublishingActivity.class)
                .putExtra("resultFilePath", "camera_image.jpg");
        return Robolectric.buildActivity(PhotoPublishingActivity.class, intent).setup().get();
    }

    /**
     * way is the id of the option clicked on the selection screen: search, my DOs or writing a new
     * DO.
     */
    private static TaskSelectionActivity selectDo(PhotoPublishingActivity publish, int way) throws Exception {
        click(publish, R.id.attachATask);
        TaskSelectionActivity selection = follow(publish, TaskSelectionActivity.class);
        click(selection, way);
        return selection;
    }

    private static void publishAndUpload(PhotoPublishingActivity publish) throws Exception {
        click(publish, R.id.publishPhotoButton);
        // The publish click shows the continue-to-upload toast and starts the service, which
        // runUpload then takes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your photo will continue to upload"));
        Service upload = runUpload();
        // The service stops itself when the upload ends, and idle then lets the success toast
        // post.
        waitFor(() -> shadowOf(upload).isStoppedBySelf());
        idle();
        assertEquals("Your photo successfully uploaded!", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the upload service with the Intent the app started, as the system would. */
    private static Service runUpload() {
        // Takes the next started service Intent off the shadow's queue, so each call uses up one
        // publish click.
        Intent upload = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(PhotoPublishingService.class, upload).create().startCommand(0, 1).get();
    }

    private static void pickCategory(TaskCreationActivity creation, String name) throws Exception {
        click(creation, R.id.chooseACategory);
        CategoryListActivity picker = follow(creation, CategoryListActivity.class);
        tapRow(picker, R.id.categoryListingRecyclerView, name);
        returnResult(creation, picker);
    }

    /** Waits for the screen to finish and hands its result to the screen that started it. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        // screen.getIntent() is the Intent the caller started, which lets the shadow match the
        // result to that request.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void tapRow(Activity screen, int listId, String text) throws Exception {
        // Finds the row again after waiting, because the list may be laid out anew in the
        // meantime.
        waitFor(() -> rowWith(screen, listId, text) != null);
        rowWith(screen, listId, text).performClick();
        idle();
    }

    /**
     * Returns the laid-out child row that holds a view containing text, or null. Rows the
     * RecyclerView has not laid out are never searched.
     */
    private static View rowWith(Activity screen, int listId, String text) {
        layOut(screen);
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewsWithText matches by case-insensitive containment, so a longer row text that
            // contains the given text also counts.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return list.getChildAt(i);
        }
        return null;
    }

    /** The device's media store as far as a chooser uses it: a scanned file keeps its file Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Hands back the given path as a file Uri under EXTRA_STREAM. The other overrides do
         * nothing and return null or 0.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---------------------------------------------------------------- reading the outcome

    private static File picture(File file, int width, int height) throws Exception {
        // Writes a blank RGB JPEG of the given size and returns the same File.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The last upload: the DO its picture was posted to and the id of the photo then updated. */
    private static int[] lastUpload() {
        // Scans every logged request and keeps the last DO posted to and the last photo updated;
        // either stays 0 if no such request was logged.
        int[] upload = new int[2];
        for (String request : backend.requests()) {
            Matcher post = Pattern.compile("POST /api/v2/tasks/(\\d+)/photos").matcher(request);
            Matcher put = Pattern.compile("PUT /api/v2/photos/(\\d+)").matcher(request);
            // matches() needs the whole logged line to fit the pattern, so a line with anything
            // after the path is not counted.
            if (post.matches())
                upload[0] = Integer.parseInt(post.group(1));
            else if (put.matches())
                upload[1] = Integer.parseInt(put.group(1));
        }
        return upload;
    }

    /**
     * Moves on from the cursor's current position, so a cursor already moved to its end finds
     * nothing. On a match it stays on that row.
     */
    private static boolean holds(Cursor photos, int photoId) {
        while (photos.moveToNext())
            if (photos.getInt(photos.getColumnIndex("photo_id")) == photoId)
                return true;
        return false;
    }

    private static String dialogTitle() {
        // Reads the AppCompat alert title of the latest dialog, or returns null when that dialog
        // has no such view.
        View title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? null : ((TextView) title).getText().toString();
    }

}
