/*
 * Lets the user pick a photo from a camera app or from a gallery chooser, then rotates and
 * downscales it and writes it to an app-private file whose name the caller supplies. onCreate
 * reads that name and the profile flag from the extras and may explain and request camera and
 * storage permissions, recording in shared preferences that it asked. openImageIntent then
 * launches a chooser whose camera entries write into a fresh external file held in outputFileUri.
 * onActivityResult decides whether the result came from the camera or the gallery and hands the
 * Uri to RetrieveFromUriAsyncTask, which decodes, rotates, scales and compresses it before
 * closeActivity returns RESULT_OK with the file name.
 */
package com.brivovio.Camera;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends NavBackActivity {

    /**
     * onRequestPermissionsResult acts only on this request code; results for any other code are
     * ignored.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 13;
    public static final int CAMERA_RESULT_REQUEST_CODE = 12;
    /**
     * Extra key used in both directions: the caller passes the private file name here, and
     * closeActivity sends the same name back under it.
     */
    public static final String INTENT_RESULT_FILE_PATH = "resultFilePath";
    /**
     * When true the output is 300 px wide and saved as JPEG at quality 50; otherwise it is 800 px
     * wide and saved as PNG.
     */
    public static final String INTENT_IS_FOR_PROFILE = "isForProfile";
    /**
     * Request code for the chooser; onActivityResult finishes without processing for any other
     * code, even on RESULT_OK.
     */
    private static final int REQUEST_IMAGE = 1;

    /**
     * Used as a plain file name for openFileOutput, which writes in the app's private files
     * directory; it stays null if no extras are passed.
     */
    private String selectedPhotoFilePath;

    private Boolean forProfile = false;
    /**
     * Set true when a system permission request is launched from a dialog button; onActivityResult
     * checks it when the result is not RESULT_OK.
     */
    private Boolean isAskingForPermissions = false;
    /**
     * Set by openImageIntent to the file the camera should write. onActivityResult reads it for
     * camera results and then overwrites it with whichever Uri was chosen.
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.content_camera);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            selectedPhotoFilePath = extras.getString(INTENT_RESULT_FILE_PATH);
            forProfile = extras.getBoolean(INTENT_IS_FOR_PROFILE, false);
        }

        // The toolbar, back arrow and analytics view are set up only on a fresh start. On
        // recreation from saved state, the content_camera layout set above remains.
        if (savedInstanceState == null) {
            setContentView(R.layout.activity_camera);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setBackArrow("", toolbar);

            registerAnalyticsView("A-Photo Source Selection");

        }

        // The explanation dialog appears only when a permission is missing and no earlier ask is
        // recorded. "Give Access" leaves the flag unset, so opening the chooser then depends on
        // onRequestPermissionsResult.
        if ((!hasCameraPermission() || !hasWritePermission()) && !SharedPreferencesManager.getAskedForCameraPermissions(this)) {
            new AlertDialog.Builder(CameraActivity.this)
                    .setTitle("Camera Permission request")
                    .setMessage("To user your camera we need both the camera access and external storage permissions. Your external storage will only be used to store photos captured inside BRIVOVIO. If both permissions aren't granted you will still be able to upload photos from you gallery or photos app.")
                    .setPositiveButton("Give Access", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
                            isAskingForPermissions = true;
                        }
                    }).setNegativeButton("Not right now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferencesManager.setAskedForCameraPermissions(true, CameraActivity.this);
                    openImageIntent();
                    createImageFile();
                }
            }).show();
        } else {
            // Both permissions are held, or an ask was already recorded. When asked before, the
            // current grants are copied into preferences so openImageIntent's camera-entry check
            // reflects grants or revocations made since then.
            if (SharedPreferencesManager.getAskedForCameraPermissions(this)) {
                Boolean hasPermission = hasCameraPermission();
                Boolean hasPermissionWrite = hasWritePermission();

                SharedPreferencesManager.setHasCameraPermission(hasPermission, this);
                SharedPreferencesManager.setHasWritePermission(hasPermissionWrite, this);
                openImageIntent();
            } else {
                openImageIntent();
            }
        }
    }

    private Boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private Boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a chooser whose main target is a gallery GET_CONTENT request. It adds one explicit
     * camera intent per activity that handles ACTION_IMAGE_CAPTURE, but only when permissions
     * allow.
     */
    private void openImageIntent() {
        // Determine Uri of camera image to  save.
        final File imageFile = createImageFile();
        // A file Uri into external storage; with EXTRA_OUTPUT set, the camera app writes the full
        // image there instead of returning it in the result intent.
        outputFileUri = Uri.fromFile(imageFile);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent cameraIntent = new Intent(captureIntent);
            // Pinning each copy to one package and activity makes every camera app appear as its
            // own entry in the chooser.
            cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(cameraIntent);
        }

        // Gallery.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of remote images.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        Intent[] intentArray = new Intent[cameraIntents.size()];
        Intent[] initialIntents = cameraIntents.toArray(intentArray);
        // && binds tighter than ||, so camera entries are added when both grants are recorded, or
        // when no ask was ever recorded. Example: asked before, camera granted, write denied gives
        // (true && false) || false = false, so only the gallery is offered.
        if (SharedPreferencesManager.getHasCameraPermission(this) && SharedPreferencesManager.getHasWritePermission(this) || !SharedPreferencesManager.getAskedForCameraPermissions(this)) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        }

        // The result arrives in onActivityResult with REQUEST_IMAGE.
        startActivityForResult(chooserIntent, REQUEST_IMAGE);
    }

    /**
     * Creates and returns an empty file img_<millis>.jpg inside the BRIVOVIO folder on external
     * storage. The camera writes into that file through EXTRA_OUTPUT. Two calls in the same
     * millisecond return the same file.
     */
    private File createImageFile() {
        //create the file
        long date = System.currentTimeMillis();
        File root = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "BRIVOVIO" + File.separator);
        // The result of mkdirs is not checked; it returns false when the folder already exists.
        root.mkdirs();

        // The scan runs asynchronously and its listener only logs the scanned path and Uri.
        MediaScannerConnection.scanFile(this,
                new String[] { root.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        final String fileName = "img_"+date+".jpg";
        final File imageFile = new File(root, fileName);
        // If createNewFile fails, the exception is only printed and the File is still returned, so
        // the camera receives a Uri to a file that may not exist.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
        }
        return imageFile;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array skips all handling, but the asked flag is still
                // stored below.
                if (grantResults.length > 0) {
                    // The two-item requests from onCreate and the retry dialog list CAMERA first.
                    // WRITE comes first only when the retry dialog asks for storage alone; that
                    // one-item result opens the chooser here and skips the length-2 block.
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        SharedPreferencesManager.setHasCameraPermission(grantResults[0] == PackageManager.PERMISSION_GRANTED, this);
                    } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SharedPreferencesManager.setHasWritePermission(grantResults[0] == PackageManager.PERMISSION_GRANTED, this);
                        openImageIntent();
                        createImageFile();
                    }
                    // The second entry of a two-item request is always WRITE_EXTERNAL_STORAGE.
                    if (grantResults.length == 2) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            // We have permission! //
                            SharedPreferencesManager.setHasWritePermission(true, this);
                        } else {
                            SharedPreferencesManager.setHasWritePermission(false, this);
                        }
                        // After the onCreate dialog's request, the asked flag is still false, so a
                        // storage denial shows the retry dialog. The flag is stored true at the
                        // end of that first pass, so any later two-item result opens the chooser
                        // whatever was granted.
                        if (SharedPreferencesManager.getAskedForCameraPermissions(this) || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            openImageIntent();
                            createImageFile();
                        } else {
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setTitle("File Permission Denied")
                                    .setMessage("Without file system access we aren't able to capture photos from your camera. You can still use the gallery or photos app for uploads.")
                                    .setPositiveButton("Give Access", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String permissionToAskFor[];
                                            if (!hasCameraPermission()) {
                                                permissionToAskFor = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            } else {
                                                permissionToAskFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            }

                                            // Requests only the permissions still missing, under
                                            // the same request code, so the answer comes back
                                            // through this method.
                                            ActivityCompat.requestPermissions(CameraActivity.this, permissionToAskFor, CAMERA_PERMISSION_REQUEST_CODE);
                                            isAskingForPermissions = true;
                                        }
                                    }).setNegativeButton("Continue Without", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    openImageIntent();
                                    createImageFile();
                                }
                            }).show();
                        }
                    }
                }
                // Stored after every result for this request code; once it is true, onCreate no
                // longer shows its explanation dialog.
                SharedPreferencesManager.setAskedForCameraPermissions(true, this);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // A cancelled or failed pick finishes without calling setResult.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {

                final boolean isCamera;
                // A result counts as camera when its extras come with ACTION_IMAGE_CAPTURE, when
                // the intent carries no data Uri, or when there is no intent at all, as happens
                // when a camera app was given EXTRA_OUTPUT. Gallery picks return their content Uri
                // in getData.
                if (data != null && data.getExtras() != null) {
                    final String action = data.getAction();
                    isCamera = action == null? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                } else if (data != null) {
                    final Uri dataUri = data.getData();
                    isCamera = dataUri == null;
                } else {
                    isCamera = true;
                }
                final Uri selectedImageUri;

                if (isCamera) {
                    selectedImageUri = outputFileUri;
                    // Registers the captured file with MediaStore so it shows up in the gallery;
                    // addImageToGallery does nothing without write permission.
                    addImageToGallery(selectedImageUri.getPath());
                } else {
                    selectedImageUri = data == null? null : data.getData();
                }
                outputFileUri = selectedImageUri;

                if (selectedImageUri != null) {
                    RetrieveFromUriAsyncTask task = new RetrieveFromUriAsyncTask();
                    // The progress bar is never hidden here; the activity closes once the task
                    // finishes.
                    findViewById(R.id.photoDownloadProgressBar).setVisibility(View.VISIBLE);
                    task.execute(selectedImageUri);

                } else {
                    // Only a non-camera result with no data Uri reaches this dialog; its button
                    // dismisses it and leaves the activity open.
                    new AlertDialog.Builder(CameraActivity.this)
                            .setTitle("Something Went Wrong")
                            .setMessage("We can not accept a photo from that source at this time. Sorry!")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            }).show();
                }
            } else {
                this.finish();
            }
        } else if (SharedPreferencesManager.getAskedForCameraPermissions(this) && !isAskingForPermissions) {
            finish();
        } else {
            this.finish();
        }
    }

    /**
     * Inserts a MediaStore image row that points at filePath through the DATA column, with the
     * current time as DATE_TAKEN. It returns silently when write permission is missing.
     */
    public void addImageToGallery(final String filePath) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns the same name the caller passed in; by now, that private file holds the processed
     * image.
     */
    private void closeActivity() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_FILE_PATH, selectedPhotoFilePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Decoding, scaling and writing run off the main thread, and onPostExecute then closes the
     * activity with RESULT_OK.
     */
    class RetrieveFromUriAsyncTask extends AsyncTask<Uri, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Uri... params) {
            // The returned value is ignored by onPostExecute.
            decodeActivityResultUri(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            closeActivity();
        }

        private void decodeActivityResultUri(Uri imageUri) {
            Bitmap resultBitmap;
            // Rotation is read from EXIF before decoding; for Uris without a readable file path,
            // getCameraPhotoOrientation catches the failure and returns 0.
            int rotation = getCameraPhotoOrientation(imageUri);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeStream only fills the option dimensions and
                // returns null. As a result, the bitmap used below always comes from the
                // file-descriptor decode.
                options.inJustDecodeBounds = true;
                resultBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);

                if (resultBitmap == null) {
                    //using ParcelFileDescriptor with the image URI to open the image file and set it to resultBitmap
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    resultBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                }

                // If neither decode produced a bitmap, nothing is written and the dialog's button
                // finishes the activity.
                if (resultBitmap == null) {
                    cancel(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setTitle("Sorry!")
                                    .setMessage("Something went wrong. Please try again or try another photo source. We will be working to fix this. Thanks!")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CameraActivity.this.finish();
                                        }
                                    }).show();
                        }
                    });
                    return;
                } else {
                    Bitmap scaledBitmap = resultBitmap;

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // Scales to a fixed width while keeping the aspect ratio, enlarging narrower
                    // images too. Example: a 3000x4000 source gives ratio 800/3000 ≈ 0.2667 and
                    // height 1066; with forProfile it gives ratio 0.1 and height 400.
                    float ratio = forProfile? 300f/(float)scaledBitmap.getWidth() : 800f/(float)scaledBitmap.getWidth();
                    int resizeHeight = (int)((float)scaledBitmap.getHeight()*ratio);
                    if (forProfile) {
                        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 300, resizeHeight, true);
                    } else {
                        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 800, resizeHeight, true);
                    }
                    // Rotation is applied after scaling, so for 90 or 270 degrees the fixed width
                    // becomes the height: 800x1066 rotated 90 becomes 1066x800.
                    resultBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                }

                compressBitmap(resultBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes into the private file named by selectedPhotoFilePath, replacing any earlier
         * content under MODE_PRIVATE. PNG is lossless, so its quality argument has no effect. Any
         * exception is only printed, and closeActivity still runs afterwards.
         */
        private void compressBitmap(Bitmap bitmap) {
            FileOutputStream out;
            try {
                out = openFileOutput(selectedPhotoFilePath, Context.MODE_PRIVATE);
                if (forProfile) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag or any other value,
     * including mirrored ones, gives 0. The Uri path is read as a file path, which fits the file
     * Uri from openImageIntent; any failure is printed and 0 is returned.
     */
    public int getCameraPhotoOrientation(Uri imageUri) {
        int rotate = 0;
        try {
            getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imageUri.getPath());

            android.media.ExifInterface exif = new android.media.ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }


}
