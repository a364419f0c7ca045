/*
 * Fills one task feed cell from the cursor's current row: avatar, a tappable name link, task
 * description and relative publish time. A Task and a User are both read from the same row, so the
 * cursor must already sit on the row being bound.
 */
package com.brivovio.TaskHomeFeed;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;

import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.RecyclerViewUtilities.URLSpanNoUnderline;
import com.brivovio.Utilities.ODTAdapterViewModel;
import com.brivovio.Utilities.TimeUtility;

public class TaskHomeFeedCellViewModel extends ODTAdapterViewModel {

    public void bindCursorToViewHolder(TaskHomeFeedAdapter.ViewHolder vh, Cursor cursor, Context context) {

        Task taskItem = new Task(cursor);
        User theUser = new User(cursor);

        setPhotoViewImage(vh.mAvatarImageView, theUser.getProfileImageUrl(), true, context);

        // User-supplied values are escaped so they can't inject markup into the link
        String userIdInfo = "com.brivovio.user://username/?" + TextUtils.htmlEncode(String.valueOf(theUser.getUsername()));
        String linkText = "<a href='" + userIdInfo + "'>" + TextUtils.htmlEncode(String.valueOf(theUser.getFullName())) + "</a>" + " created a DO:";
        Spannable fullNameSpannableString = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(linkText));
        // The parsed HTML becomes a Spannable so the link span can be restyled without an
        // underline.
        Spannable fullNameWithoutUnderline = URLSpanNoUnderline.removeUnderlines(fullNameSpannableString);

        vh.mFullNameTextView.setText(fullNameWithoutUnderline);
        // Without LinkMovementMethod the link would be drawn but would not respond to taps.
        vh.mFullNameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        vh.mTaskDescriptionTextView.setText(taskItem.getDescription());
        // The relative time string is followed by two spaces and "ago".
        vh.mTimeAgoTextView.setText(TimeUtility.unixTimeToTimeAgoString(taskItem.getPublishedAtUnix()) + "  ago");
    }
}
