/*
 * Image view that can show a bitmap decoded from a file in the app's private storage. After each
 * measure pass it snaps its measured shape to the nearest preset crop ratio from AspectRatio.
 */
package com.brivovio.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.brivovio.RecyclerViewUtilities.ResizableImageView;

import java.io.FileInputStream;

public class AspectImageView extends ResizableImageView {

    /**
     * Recomputed on every onMeasure call, and null until the first measure.
     */
    public AspectRatio aspectRatio;

    public AspectImageView(Context context,
                           AttributeSet attrs) {
        super(context,
                attrs);
    }

    public void setImageFromLocalFilePath(Context context,
                                          String localPhotoPath) {
        try {
            // openFileInput resolves the path inside the app's private files directory. Any
            // exception is printed and skips setImageBitmap, so the current image stays.
            final FileInputStream fileInputStream = context.openFileInput(localPhotoPath);
            final Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();

            this.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                heightMeasureSpec);

        // Float division of the inherited width and height fields, read after super.onMeasure has
        // run.
        float actualAspectRatio = (float) this.width / (float) this.height;
        aspectRatio = AspectRatio.closestCropForSize(actualAspectRatio);
    }
}
