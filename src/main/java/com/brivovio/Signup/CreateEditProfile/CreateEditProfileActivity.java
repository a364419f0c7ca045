/*
 * Collects a name, location, avatar and banner for a user, in one of two modes chosen by whether a
 * User extra arrives. With no extra, it validates the name and forwards a new User to
 * CreateAccountActivity. With an extra, it fills the form, and on save it updates that user
 * through CreateEditProfilePresenter, shows a progress dialog, and waits for
 * resultsReturnedFromApi to return the updated user as the activity result and close. Photos come
 * back from CameraActivity as files named by the path each click sent, and that path picks which
 * image view shows the bitmap.
 */
package com.brivovio.Signup.CreateEditProfile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Camera.CameraActivity;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.CreateAccountActivity;
import com.brivovio.Tasks.TaskSelection.ApiResultsManager;

import java.io.FileInputStream;

public class CreateEditProfileActivity extends NavBackActivity implements ApiResultsManager {

    //Constants
    public static final int REQUEST_USER_UPDATE_CODE = 1;
    /**
     * Key used both to read the user being edited and to hand back the updated user in the result
     * intent.
     */
    public static final String INTENT_USER = "currentUser";

    //Presenter
    private CreateEditProfilePresenter mPresenter;
    /**
     * Created on first use, so a presenter exists only once a save is attempted.
     */
    public CreateEditProfilePresenter getmPresenter() {
        if (mPresenter == null) {
            mPresenter = new CreateEditProfilePresenter(this);
        }
        return mPresenter;
    }

    //Views/Data
    private EditText mNameEditText;
    private EditText mLocationEditText;
    private ImageView mAvatarImageView;
    private ImageView mBannerImageView;
    private Button nextButton;
    /**
     * Set only in edit mode when a save starts; resultsReturnedFromApi dismisses it.
     */
    private ProgressDialog mProgressDialog;

    //Data
    private User mCurrentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_create_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_next);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCurrentUser = extras.getParcelable(INTENT_USER);
        }

        nextButton = (Button) findViewById(R.id.nextButton);

        // Must run after nextButton is found, since its click listener is attached there.
        setUpViewComponents();

        // Views are bound by now, so the form can be filled; edit mode also relabels the button to
        // SAVE.
        if (mCurrentUser != null) {
            registerAnalyticsView("A-Edit User");
            fillFormWithUser(mCurrentUser);
            nextButton.setText("SAVE");
            setBackArrow("Edit Profile", toolbar);
        } else {
            registerAnalyticsView("A-Create Profile");
            setBackArrow("Create Profile", toolbar);
        }
    }


    //========================================
    // ActivityResult
    //========================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == CameraActivity.CAMERA_RESULT_REQUEST_CODE) {
            try {
                Bundle extras = data.getExtras();
                // This is the same key the click listeners put into the camera intent, read back
                // from the result extras.
                String photoFilePath = extras.getString("resultFilePath");
                Bitmap bitmap;
                if (photoFilePath != null) {
                    // Reads from the app's private files, so the path is a file name for
                    // openFileInput, not an absolute path.
                    FileInputStream in = openFileInput(photoFilePath);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A path matching neither constant is decoded but shown nowhere.
                    if (photoFilePath.equals(AppConstants.PROFILE_IMAGE_FILE_PATH)) {
                        mAvatarImageView.setImageBitmap(bitmap);
                    } else if (photoFilePath.equals(AppConstants.BANNER_IMAGE_FILE_PATH)) {
                        mBannerImageView.setImageBitmap(bitmap);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }


    //========================================
    // Setup
    //========================================

    private void setUpViewComponents() {

        mLocationEditText = (EditText) findViewById(R.id.createProfileLocationEditText);
        mNameEditText = (EditText) findViewById(R.id.createProfileNameEditText);
        mAvatarImageView = (ImageView) findViewById(R.id.createProfileAvatarImageView);
        mBannerImageView = (ImageView) findViewById(R.id.createProfileBannerImageView);

        LinearLayout profilePhotoContainer = (LinearLayout) findViewById(R.id.createProfilePhotoRequestContainer);
        LinearLayout bannerPhotoContainer = (LinearLayout) findViewById(R.id.createBannerPhotoRequestContainer);

        //Set up listeners
        View.OnClickListener avatarImageCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateEditProfileActivity.this, CameraActivity.class);
                intent.putExtra("resultFilePath", AppConstants.PROFILE_IMAGE_FILE_PATH);
                // Both listeners send true, so avatar and banner requests differ only in the
                // result path.
                intent.putExtra("isForProfile", true);
                startActivityForResult(intent, CameraActivity.CAMERA_RESULT_REQUEST_CODE);
            }
        };
        mAvatarImageView.setOnClickListener(avatarImageCL);
        profilePhotoContainer.setOnClickListener(avatarImageCL);

        View.OnClickListener bannerImageCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateEditProfileActivity.this, CameraActivity.class);
                intent.putExtra("resultFilePath", AppConstants.BANNER_IMAGE_FILE_PATH);
                intent.putExtra("isForProfile", true);
                startActivityForResult(intent, CameraActivity.CAMERA_RESULT_REQUEST_CODE);
            }
        };
        mBannerImageView.setOnClickListener(bannerImageCL);
        bannerPhotoContainer.setOnClickListener(bannerImageCL);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = true;

                if (TextUtils.isEmpty(mNameEditText.getText().toString())) {
                    mNameEditText.setError("You must provide your name");
                    success = false;
                } else if (mNameEditText.getText().length() > 30) {
                    mNameEditText.setError("You must be shorter than 30 characters");
                    success = false;
                }

                // If valid, update the existing user or move on to account creation
                if (success) {
                    if (mCurrentUser != null) {
                        mCurrentUser.setFullName(mNameEditText.getText().toString());
                        // The single name field is written to both full name and first name.
                        mCurrentUser.setFirstName(mNameEditText.getText().toString());
                        mCurrentUser.setLocale(mLocationEditText.getText().toString());

                        // The stored password is sent with the update, because the presenter
                        // serializes the user and password together.
                        String password = SharedPreferencesManager.getPassword(CreateEditProfileActivity.this);
                        getmPresenter().updateUser(mCurrentUser, password, CreateEditProfileActivity.this);

                        // Shown after the request is issued; resultsReturnedFromApi dismisses it
                        // on either outcome.
                        mProgressDialog = ProgressDialog.show(CreateEditProfileActivity.this, "","Updating Account...", true);

                    } else {
                        navigateToAccountCreation();
                    }
                }
            }
        });
    }

    //========================================
    // Helpers
    //========================================

    private void fillFormWithUser(User user) {
        mNameEditText.setText(user.getFullName());
        if(user.getLocale() != null) {
            mLocationEditText.setText(user.getLocale());
        }
        // When the user has no profile image, a photo URL saved by SignUpMethodActivity during
        // social sign-up is used and written into the user object.
        if(user.getProfileImageUrl() == null || user.getProfileImageUrl().isEmpty()) {
            String socialProfilePhotoUrl = SharedPreferencesManager.getSocialProfilePhotoUrl(CreateEditProfileActivity.this);
            if (socialProfilePhotoUrl != null) {
                user.setProfileImageUrl(socialProfilePhotoUrl);
            }
        }
        // Glide starts only when some URL exists, either from the user or from the saved fallback.
        if(user.getProfileImageUrl() != null) {
            Glide.with(this)
                    .load(user.getProfileImageUrl())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mAvatarImageView);
        }
        // Same fallback as the avatar, using the saved social banner URL.
        if(user.getBannerImageUrl() == null || user.getBannerImageUrl().isEmpty()) {
            String socialBannerPhotoUrl = SharedPreferencesManager.getSocialBannerPhotoUrl(CreateEditProfileActivity.this);
            if (socialBannerPhotoUrl != null) {
                user.setBannerImageUrl(socialBannerPhotoUrl);
            }
        }
        if(user.getBannerImageUrl() != null) {
            Glide.with(this)
                    .load(user.getBannerImageUrl())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBannerImageView);
        }
    }

    /**
     * Builds a fresh User that holds only a first name and a locale, for the create-account
     * screen.
     */
    private void navigateToAccountCreation() {
        // Move to the account creation activity
        User user = new User();
        user.setFirstName(mNameEditText.getText().toString());
        String locationString = "";
        if (mLocationEditText.getText() != null) {
            locationString = mLocationEditText.getText().toString();
        }
        user.setLocale(locationString);

        // The locale ends up as the location text, or as an empty string when the field is blank;
        // for example, "Paris" gives "Paris".
        if (!TextUtils.isEmpty(mLocationEditText.getText().toString())) {
            user.setLocale(mLocationEditText.getText().toString());
        }

        Intent intent = new Intent(CreateEditProfileActivity.this, CreateAccountActivity.class);
        // Same extra key that SignUpMethodActivity uses, so CreateAccountActivity receives the
        // user the same way from both routes.
        intent.putExtra("signUpUser", user);
        startActivity(intent);
    }


    //========================================
    // ApiResultsManager
    //========================================

    @Override
    public void resultsReturnedFromApi(Object results) {
        // Only a User counts as success; on failure the presenter passes the server's response
        // text.
        if (results instanceof User) {
            Intent resultIntent = new Intent();
            // The caller gets the updated user under INTENT_USER with RESULT_OK.
            resultIntent.putExtra(INTENT_USER, (User)results);
            setResult(RESULT_OK, resultIntent);
            if(mProgressDialog != null) {
                // Dismissal is posted to the UI thread before finish is called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
            finish();
        } else {
            // A failed update leaves the form open. Posted, so the save click has put up the
            // dialog before it is dismissed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }
}
