/*
 * Fills one activity row from the current cursor row: an avatar, a linked message, an optional
 * photo and a relative time. The Event, User, Photo and Comment models all read the same row. The
 * message is built as HTML, parsed into spans and made clickable so usernames act as links. The
 * photo and message share the row's width through layout weights, which are reset on every bind
 * because rows are recycled.
 */
package com.brivovio.Activity;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.brivovio.Models.Comment;
import com.brivovio.Models.Event;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.RecyclerViewUtilities.URLSpanNoUnderline;
import com.brivovio.Utilities.ODTAdapterViewModel;
import com.brivovio.Utilities.TimeUtility;

public class MyActivityCellViewModel extends ODTAdapterViewModel {
	private MyActivitySelectionHandler mSelectionHandler;

	public MyActivityCellViewModel(MyActivitySelectionHandler selectionHandler){
		mSelectionHandler = selectionHandler;
	}

	void bindCursorToViewHolder(MyActivityCursorAdapter.ViewHolder viewHolder, Cursor cursor, Context context) {
		Event event = new Event(cursor);
		User user = new User(cursor);
		Photo photo = new Photo(cursor);

		// A null or empty profile URL falls back to the default avatar, so a recycled cell drops
		// the earlier row's picture.
		if (user.getProfileImageUrl() != null && !user.getProfileImageUrl().isEmpty()) {
			setPhotoViewImage(viewHolder.mAvatarImageView, user.getProfileImageUrl(), true, context);
		}else{
			setPhotoViewImage(viewHolder.mAvatarImageView, "drawable://default_avatar", true, context);
		}

		LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) viewHolder.mEventPhotoImageView.getLayoutParams();
		LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) viewHolder.mEventMessageTextView.getLayoutParams();

		// The event's own message is the default. Four action and subject pairs replace it with
		// text built around a user link, and any other pair, such as a trended photo, keeps it.
		String eventString = event.getMessage();
		if (event.getAction().equals("liked") && event.getSubjectType().equals("photo")){
			eventString = userNameString(user) + " Ok'd your photo.";
		}else if (event.getAction().equals("created") && event.getSubjectType().equals("comment")){
			Comment comment = new Comment(cursor);
			// The text is encoded because the whole string goes through Html.fromHtml, so angle
			// brackets or ampersands in a comment show as typed instead of becoming markup.
			String commentText = comment.getText() == null ? null : TextUtils.htmlEncode(comment.getText());
			eventString = userNameString(user) + " said: " + commentText;
		}else if (event.getAction().equals("followed") && event.getSubjectType().equals("user")){
			eventString = userNameString(user) + " started following you.";
		}else if (event.getAction().equals("created") && event.getSubjectType().equals("mention")){
			eventString = userNameString(user) + " mentioned you:";
		}

		Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(eventString));
		Spannable processedText = URLSpanNoUnderline.removeUnderlines(spannedText);
		viewHolder.mEventMessageTextView.setText(processedText);
		viewHolder.mEventMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

		if (photo.getImageUrl() != null) {
			bindPhoto(photo, event, viewHolder, context, photoParams, textViewParams);
		}else{
			// Without a photo, the message takes all the weight and the image view leaves the
			// layout; bindPhoto instead splits the row 1 to 2.
			photoParams.weight = 0;
			textViewParams.weight = 3;
			viewHolder.mEventPhotoImageView.setVisibility(View.GONE);
		}

		viewHolder.mEventPhotoImageView.setLayoutParams(photoParams);
		viewHolder.mEventMessageTextView.setLayoutParams(textViewParams);

		// A zero timestamp empties the time view, so a recycled cell shows no earlier event's time.
		if (event.getCreatedAtUnix() != 0){
			String timeAgoString = TimeUtility.unixTimeToTimeAgoString(event.getCreatedAtUnix()) + " ago";
			viewHolder.mEventTimeAgoTextView.setText(timeAgoString);
		} else {
			viewHolder.mEventTimeAgoTextView.setText("");
		}
	}

	private String userNameString(User user){
		String userName = htmlEncodeOrNull(user.getUsername());
		String userNameString = "<a href='com.brivovio.user://username/?" + userName + "'>" + htmlEncodeOrNull(user.getFullName()) + "</a>";
		if (user.getFullName() == null){
			userNameString = "<a href='com.brivovio.user://username/?" + userName + "'>" + userName + "</a>";
		}

		return userNameString;
	}

	private String htmlEncodeOrNull(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	private void bindPhoto(Photo photo, Event event, MyActivityCursorAdapter.ViewHolder viewHolder, Context context, LinearLayout.LayoutParams photoParams, LinearLayout.LayoutParams textViewParams) {
		// The view is made visible explicitly because a recycled view may have been hidden by an
		// earlier row without a photo.
		viewHolder.mEventPhotoImageView.setVisibility(View.VISIBLE);
		photoParams.weight = 1;
		textViewParams.weight = 2;
		setPhotoViewImageWithGlide(viewHolder.mEventPhotoImageView, photo.getImageUrl(), context);
	}
}
