/*
 * Collects the details for publishing a photo: a caption, an optional task, published and
 * downloadable switches, and whether to share to Facebook and Twitter. The presenter's upload
 * intent is prepared as soon as the file path is known, and rebuilt whenever a task is chosen
 * through TaskSelectionActivity. Publish fills in the caption and flags, starts the background
 * upload, returns the did-publish flag with RESULT_OK, and closes after a second. Each share row
 * switches between an on state in the network's colour and an off state. The on choice is kept as
 * a stored default, and a login flow starts when no usable session exists.
 */
package com.brivovio.Tasks;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.SocialSignUpStatusManager;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;
import com.brivovio.Tasks.TaskSelection.TaskSelectionActivity;
import com.brivovio.Utilities.AspectImageView;
import com.brivovio.Utilities.AspectRatio;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class PhotoPublishingActivity extends NavBackActivity implements SocialSignUpStatusManager {

    /**
     * Result extra read by PhotoPreviewActivity; true tells that screen to close as well.
     */
    public static final String INTENT_PHOTO_DID_PUBLISH = "photoDidPublish";
    /**
     * Same key PhotoPreviewActivity uses when it passes its task, so the task comes across under
     * one name.
     */
    public static final String INTENT_TASK = "currentTask";
    public static final String INTENT_PHOTO_ASPECT = "photoAspect";
    public static final int POST_PHOTO_REQUEST_CODE = 11;

    private PhotoPublishPresenter mPresenter;

    private Task mCurrentTask;
    /**
     * Stays UNCATEGORIZED_TASK_ID until a non-null task is set, so an upload without a task is
     * filed under that ID.
     */
    private int mTaskId = AppConstants.UNCATEGORIZED_TASK_ID;
    private String mPhotoFilePath;
    /**
     * A fresh Photo that gets only the published and downloadable flags in updatePhotoWithFormData
     * before it is serialized with the caption.
     */
    private Photo mPublishedPhoto = new Photo();
    private FacebookManager mFacebookManager;
    private TwitterManager mTwitterManager = new TwitterManager();

    private TwitterLoginButton twitterLoginButton;
    private LoginButton facebookLoginButton;
    private RelativeLayout facebookShareContainer;
    private RelativeLayout twitterShareContainer;

    private AspectRatio aspectRatio;


    /**
     * A non-null task updates mTaskId, rebuilds the upload intent with it, and shows the task's
     * description. A null task clears mCurrentTask but keeps the previous mTaskId and intent.
     * mPresenter and mPhotoFilePath must already be set.
     */
    public void setmCurrentTask(Task mCurrentTask) {
        if(mCurrentTask != null) {
            this.mTaskId = mCurrentTask.getId();
            mPresenter.publishPhoto(mPhotoFilePath, aspectRatio, mTaskId, this);
            attachTaskDescription(mCurrentTask.getDescription());
        }
        this.mCurrentTask = mCurrentTask;
    }

    /**
     * The upload intent is built here with the current mTaskId. setmCurrentTask builds it again
     * when a task is chosen, so "photoTaskId" is the chosen task's ID.
     */
    public void setmPhotoFilePath(String mPhotoFilePath) {
        this.mPhotoFilePath = mPhotoFilePath;
        mPresenter.publishPhoto(mPhotoFilePath, aspectRatio, mTaskId, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        setContentView(R.layout.activity_photo_publishing);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_publish_photo);
        setSupportActionBar(myToolbar);
        mFacebookManager = new FacebookManager(this);
        mFacebookManager.setmSocialSignUpStatusManager(this);
        mTwitterManager.setmSocialSignUpStatusManager(this);
        registerAnalyticsView("A-Publish Photo");
        setBackArrow("Publish Photo", myToolbar);
        // The presenter must exist before setmPhotoFilePath and setmCurrentTask below, because
        // both of them call it.
        mPresenter = new PhotoPublishPresenter(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The aspect ratio is read before the file path because setmPhotoFilePath passes it to
            // the presenter.
            aspectRatio = extras.getParcelable(INTENT_PHOTO_ASPECT);
            setmPhotoFilePath(extras.getString("resultFilePath"));
            setUpThumbnail();
            if (getIntent().hasExtra(INTENT_TASK)) {
                setmCurrentTask(extras.getParcelable(INTENT_TASK));
            }
        }
        setUpTaskAttach();
        setUpPublishButton();
        setUpFacebookButton();
        setUpTwitterButton();
        setDownloadDefault();
    }

    private void setDownloadDefault(){
        Switch downloadSwitch = (Switch) findViewById(R.id.publishPhotoDownloadableSwitch);
        downloadSwitch.setChecked(SharedPreferencesManager.allowPhotoDownload(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, including a cancelled task choice. Any result other than
        // task selection is handed to both the Facebook callback manager and the Twitter login
        // button.
        if(resultCode == RESULT_OK) {
            if (requestCode == TaskSelectionActivity.REQUEST_CODE_SELECTED_TASK) {
                setmCurrentTask(data.getParcelableExtra("selectedTask"));
            } else {
                mFacebookManager.callbackManager.onActivityResult(requestCode, resultCode, data);
                twitterLoginButton.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Draws the on state only when there is an active session with publish permissions and the
     * stored default is on; otherwise a tap runs loginFacebook. The method is rerun after each
     * Facebook return, so the row follows the latest session.
     */
    private void setUpFacebookButton(){
        facebookLoginButton = (LoginButton) findViewById(R.id.publishPhotoFacebookLoginButton);
        facebookShareContainer = (RelativeLayout) findViewById(R.id.facebookShareContainer);

        // The login button requests publish_actions, so a login started through it asks for
        // posting rights.
        facebookLoginButton.setPublishPermissions("publish_actions");
        facebookLoginButton.registerCallback(mFacebookManager.callbackManager, mFacebookManager.mFacebookCallback);
        Boolean isDefaultFacebookOn = SharedPreferencesManager.getFacebookShareDefaultOn(this);

        if(mFacebookManager.isSessionActive() && mFacebookManager.hasPublishPermissions() && isDefaultFacebookOn){
            facebookShareContainer.setBackgroundColor(AppConstants.FACEBOOK_BLUE);
            facebookShareContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    removeFacebookPublishing();
                }
            });
        } else {
            facebookShareContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginFacebook();
                }
            });
        }
    }

    /**
     * Turns the stored default on first, so setUpFacebookButton draws the on state, whether it is
     * rerun here or after login returns. If no session with publish permissions exists, this
     * clicks the login button to start the Facebook flow.
     */
    private void loginFacebook(){
        SharedPreferencesManager.setFacebookShareDefaultOn(true, this);
        if(mFacebookManager.isSessionActive() && mFacebookManager.hasPublishPermissions()){
            setUpFacebookButton();
        } else {
            facebookLoginButton.performClick();
        }
        // The tap handler switches to turning sharing off right away, even while a login is still
        // pending.
        facebookShareContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeFacebookPublishing();
            }
        });
    }

    /**
     * Turning off keeps the Facebook session. Only the stored default, the colour and the tap
     * handler change, so the next tap runs loginFacebook again.
     */
    private void removeFacebookPublishing(){
        SharedPreferencesManager.setFacebookShareDefaultOn(false, this);
        facebookShareContainer.setBackgroundColor(getResources().getColor(R.color.darkGray));
        facebookShareContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loginFacebook();
            }
        });
    }

    /**
     * The on state needs a current Twitter session and the stored default on. Otherwise, the login
     * button gets a callback that passes a successful session and this activity to the Twitter
     * manager, and a tap on the row starts login.
     */
    private void setUpTwitterButton(){
        twitterLoginButton  = (TwitterLoginButton) findViewById(R.id.publishPhotoTwitterButton);
        twitterShareContainer = (RelativeLayout) findViewById(R.id.twitterShareContainer);
        Boolean isDefaultTwitterOn = SharedPreferencesManager.getTwitterShareDefaultOn(this);
        if(mTwitterManager.hasCurrentSession() && isDefaultTwitterOn){
            twitterShareContainer.setBackgroundColor(AppConstants.TWITTER_BLUE);
            twitterShareContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    unsetTwitterPublish();
                }
            });
        } else {
            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    mTwitterManager.createUserFromTwitterSession(result, PhotoPublishingActivity.this);
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.d("TwitterKit", "Login with Twitter failure", exception);
                }
            });
            twitterShareContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginTwitter();
                }
            });
        }
    }
    private void loginTwitter(){
        twitterLoginButton.performClick();
    }

    /**
     * Turns sharing off through the stored default and the colour only; the Twitter session stays,
     * and the redraw in the off state makes the next tap log in to turn it on again.
     */
    private void unsetTwitterPublish(){
        SharedPreferencesManager.setTwitterShareDefaultOn(false, this);
        twitterShareContainer.setBackgroundColor(getResources().getColor(R.color.darkGray));
        setUpTwitterButton();
    }

    private void attachTaskDescription(String taskDescription){
        TextView taskSelectionTextView = (TextView) findViewById(R.id.taskSelectionTextView);
        taskSelectionTextView.setText(taskDescription);
    }

    private void setUpTaskAttach(){
        RelativeLayout attachATaskRow = (RelativeLayout) findViewById(R.id.attachATask);
        attachATaskRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectTaskIntent = new Intent(PhotoPublishingActivity.this, TaskSelectionActivity.class);
                startActivityForResult(selectTaskIntent, TaskSelectionActivity.REQUEST_CODE_SELECTED_TASK);
            }
        });
    }

    private void setUpPublishButton(){
        Button publishButton = (Button) findViewById(R.id.publishPhotoButton);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhotoWithFormData();
            }
        });
    }

    private void updatePhotoWithFormData(){
        // The user is told the upload continues in the background, because the screen closes
        // before the upload can finish.
        String uploadingString = "Your photo will continue to upload in the background. You will be notified when it's finished.";
        Toast.makeText(PhotoPublishingActivity.this, uploadingString, Toast.LENGTH_SHORT).show();
        Intent returnIntent = new Intent();

        returnIntent.putExtra(INTENT_PHOTO_DID_PUBLISH, true);

        // The result is set before the delayed finish, so PhotoPreviewActivity sees the
        // did-publish flag and closes too.
        setResult(RESULT_OK, returnIntent);
        Handler h = new Handler();
        // finish runs about 1000 ms later. By then this method has read the fields below and
        // started the service.
        h.postDelayed(new Runnable() { @Override public void run() { runOnUiThread(new Runnable() { @Override public void run() { finish(); } }); } }, 1000);

        EditText captionTextView = (EditText) findViewById(R.id.photoPublishCaptionEditText);
        Switch shouldPublishSwitch = (Switch) findViewById(R.id.publishPhotoShouldPublishSwitch);
        Switch downloadSwitch = (Switch) findViewById(R.id.publishPhotoDownloadableSwitch);
        String caption = captionTextView.getText().toString();
        // An empty caption is sent as a single space.
        if(caption.isEmpty()){
            caption = " ";
        }
        // The downloadable choice is saved as the default that setDownloadDefault loads the next
        // time this screen opens.
        SharedPreferencesManager.setAllowPhotoDownload(downloadSwitch.isChecked(), this);

        mPublishedPhoto.setPublished(shouldPublishSwitch.isChecked());
        mPublishedPhoto.setDownloadable(downloadSwitch.isChecked());
        // Passes the current task, which may be null, in which case the presenter uses
        // UNCATEGORIZED_TASK_ID. This relies on the upload intent already prepared through
        // setmPhotoFilePath.
        mPresenter.updatePhotoWithCaption(mPublishedPhoto, caption, mCurrentTask, this);
    }


    private void setUpThumbnail(){
        AspectImageView taskThumbNail = (AspectImageView) findViewById(R.id.photoPublishThumbnailImageView);
        taskThumbNail.setImageFromLocalFilePath(this, mPhotoFilePath);
    }


    /**
     * Each Facebook return only redraws the row from the current session and the stored default.
     */
    @Override
    public void didReturnFromFacebookPostRequest() {
        setUpFacebookButton();
    }

    @Override
    public void didReturnFromFacebookAuthentication(User user) {
        setUpFacebookButton();
    }

    @Override
    public void didReturnFromTwitterAuthentication(User user) {
        // A successful Twitter login turns the stored default on, so the redraw shows the on
        // state.
        SharedPreferencesManager.setTwitterShareDefaultOn(true, this);
        setUpTwitterButton();
    }
}
