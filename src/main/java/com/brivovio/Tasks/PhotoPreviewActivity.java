/*
 * Shows a photo just taken from app-private storage so the user can rotate it, retake it or go on
 * to publishing. The file name and an optional task arrive as extras. Rotating turns the view with
 * an animation and rewrites the stored file turned 90 degrees, so the publishing screen later
 * reads the rotated file. Done starts PhotoPublishingActivity for a result. When that screen
 * reports a publish, this screen also returns RESULT_OK and closes, which unwinds both screens.
 */
package com.brivovio.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.Utilities.AspectImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoPreviewActivity extends ODTActivity {
    private String mFilePath;
    /**
     * Name of the photo in the app's private files directory. Both openFileInput and
     * openFileOutput take it, so it must be a bare file name and not a path.
     */
    private String mPreviewFilePath;
    private AspectImageView previewImageView;

    private Task mCurrentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        // Without extras, neither the image nor the task is set, but the buttons below are still
        // wired up.
        if(extras != null) {
            mPreviewFilePath = extras.getString("resultFilePath");
            if (getIntent().hasExtra("currentTask")) {
                mCurrentTask = extras.getParcelable("currentTask");
            }
            setUpImageView(mPreviewFilePath);
        }

        setUpNavButtons();

    }

    private void setUpImageView(String filePath){
        previewImageView = (AspectImageView) findViewById(R.id.photoPreviewImageView);
        RelativeLayout buttonContainer = (RelativeLayout) findViewById(R.id.photoPreviewNavContainer);
        previewImageView.setImageFromLocalFilePath(this, filePath);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, heightPixels 1920 at density 3.0 gives 640. With a container height of 100,
        // the image view's new height is 540.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float newImageViewHeight = dpHeight - buttonContainer.getLayoutParams().height;
        ViewGroup.LayoutParams params = previewImageView.getLayoutParams();
        params.height = (int) newImageViewHeight;
        previewImageView.setLayoutParams(params);
    }

    private void setUpNavButtons(){
        Button retakeButton = (Button) findViewById(R.id.photoPreviewNavBackButton);
        Button doneButton = (Button) findViewById(R.id.photoPreviewDoneButton);
        final Button rotateButton = (Button) findViewById(R.id.photoPreviewRotateButton);

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the 90-degree animation ends, so taps cannot
                // stack rotations in the middle of an animation.
                rotateButton.setEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    previewImageView.animate().rotationBy(90).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            rotateButton.setEnabled(true);
                        }
                    }).start();
                }
                // The file is rewritten right away, independent of the animation, so the next
                // screen gets the rotated image.
                rotateBitmap();
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake only closes the preview; the stored file is left as it is, including any
                // rotations already written.
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent publishPhotoIntent = new Intent(PhotoPreviewActivity.this, PhotoPublishingActivity.class);
                publishPhotoIntent.putExtra("resultFilePath", mPreviewFilePath);
                // The aspect ratio reported by the image view is passed on to the publishing
                // screen along with the file name.
                publishPhotoIntent.putExtra(PhotoPublishingActivity.INTENT_PHOTO_ASPECT, previewImageView.aspectRatio);
                if(mCurrentTask != null){
                    publishPhotoIntent.putExtra(PhotoPublishingActivity.INTENT_TASK, mCurrentTask);
                }
                // The publishing screen's answer comes back to onActivityResult below.
                startActivityForResult(publishPhotoIntent, PhotoPublishingActivity.POST_PHOTO_REQUEST_CODE);
            }
        });
    }

    /**
     * Decodes the stored file, makes a copy turned 90 degrees with a Matrix, and writes that copy
     * back under the same name as PNG. For example, a 3000x4000 image becomes 4000x3000. IO errors
     * are only printed.
     */
    private void rotateBitmap(){
        try {
            FileInputStream fis = openFileInput(mPreviewFilePath);

            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            // The input stream is closed before an output stream is opened on the same name,
            // because the write replaces the file.
            fis.close();
            Log.d("BITMAP", bitmap.toString());

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // MODE_PRIVATE overwrites the existing file instead of appending, so the rotated image
            // fully replaces the previous one.
            FileOutputStream out = openFileOutput(mPreviewFilePath, Context.MODE_PRIVATE);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Only the rotated copy is recycled; the decoded original is left to the garbage
            // collector.
            result.recycle();
        } catch (FileNotFoundException ex){
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the publishing screen with the did-publish flag set closes this
        // screen. Cancelling publishing returns the user to the preview.
        if(resultCode == RESULT_OK){
            if(requestCode == PhotoPublishingActivity.POST_PHOTO_REQUEST_CODE) {
                Bundle extras = data.getExtras();
                // A result without extras is ignored, and the preview stays open.
                if(extras == null) { return; }
                if (extras.getBoolean(PhotoPublishingActivity.INTENT_PHOTO_DID_PUBLISH, false)) {
                    setResult(RESULT_OK, null);
                    finish();
                }
            }
        }
    }
}
