package com.brivovio.AppPageViewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The one-time prompt asking for a review of the app. "Review" opens the app's store page, "No
 * thanks" closes the dialog.
 */
public class PopUpActivity extends AlertDialog {

    public PopUpActivity(final Context context) {
        super(context);
        setMessage("Enjoying the app? Would you like to leave a review?");
        setButton(BUTTON_POSITIVE, "Review", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
        setButton(BUTTON_NEGATIVE, "No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
