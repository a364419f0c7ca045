/*
 * Fills a recycled feed row from the current cursor: it builds Photo, User and Task models from
 * that cursor, then writes the user link and avatar, the task button, the photo, caption, likes
 * line, comment count, time and like icon into the ViewHolder, and wires taps back to the
 * MainPhotoFeedSelectionHandler. The bound views get a visibility and content in both branches of
 * each check, because the holder may still show an earlier row. Liking by button or double tap
 * plays a fade of the OK hand image and reports the like to the handler only when that fade ends.
 */
package com.brivovio.MainFeed;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoAspectUrl;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.URLSpanNoUnderline;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.ODTAdapterViewModel;
import com.brivovio.Utilities.TimeUtility;

public class MainPhotoFeedCellViewModel extends ODTAdapterViewModel {

    /**
     * Receives every tap from the rows; one handler is shared by all rows bound through this
     * model.
     */
    MainPhotoFeedSelectionHandler mSelectionHandler;
    DisplayMetrics mDisplayMetrics;
    /**
     * Used only for the avatar load in bindUserData; the other binders use the Context passed to
     * bindCursorToViewHolder instead.
     */
    Context context;

    public MainPhotoFeedCellViewModel(Context context, DisplayMetrics displayMetrics, MainPhotoFeedSelectionHandler selectionHandler) {
        super();
        this.mSelectionHandler = selectionHandler;
        this.mDisplayMetrics = displayMetrics;
        this.context = context;
    }

    public void bindCursorToViewHolder(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Cursor cursor, final Context context, final int position) {

        // Photo, User and Task are each built from the same cursor, then the user and task are
        // attached to the photo so the caption binder can read the username through it.
        final Photo photo = new Photo(cursor);
        final User user = new User(cursor);
        final Task task = new Task(cursor);
        photo.setTask(task);
        photo.setUser(user);
        photo.setTask(task);

        bindUserData(viewHolder, user, mSelectionHandler);
        bindTaskData(viewHolder, task);
        bindPhotoData(viewHolder, photo, context);
        bindBorders(viewHolder, photo, task);

        viewHolder.mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than using the bind-time
                // position, so it reflects later inserts or removals; RecyclerView gives
                // NO_POSITION (-1) if the row is gone.
                mSelectionHandler.didSelectActionButton(v, photo, viewHolder.getAdapterPosition());
            }
        });

    }

    private void bindUserData(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final User user, MainPhotoFeedSelectionHandler selectionHandler) {

        // The username goes in the link's query and the full name is the link text; both are
        // HTML-escaped so characters such as < or ' can't break the markup, and a null becomes the
        // literal text "null".
        String fullNameString = "<a href='com.brivovio.user://username/?" + htmlText(user.getUsername()) + "'>" + htmlText(user.getFullName()) + "</a>";

        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(fullNameString));

        Spannable processedText = URLSpanNoUnderline.removeUnderlines(spannedText);

        viewHolder.mUsernameTextView.setVisibility(View.VISIBLE);
        viewHolder.mUsernameTextView.setText(processedText);
        // Without LinkMovementMethod the link would be drawn but taps on it would not open it.
        viewHolder.mUsernameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        setPhotoViewImage(viewHolder.mUserImageView, user.getProfileImageUrl(), true, context);
    }

    private void bindTaskData(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Task task) {

        if (shouldHideTask(task)) {
            viewHolder.mTaskButton.setVisibility(View.GONE);
        } else {
            viewHolder.mTaskButton.setVisibility(View.VISIBLE);
            viewHolder.mTaskButton.setText(task.getDescription());
            viewHolder.mTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectionHandler.didSelectTask(task);
                }
            });
        }
    }

    private void bindPhotoData(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo, Context context) {

        bindCommentText(viewHolder, photo);
        bindImage(viewHolder, photo, context);
        bindCaption(viewHolder, photo);
        bindOkText(viewHolder, photo);
        bindTimeAgo(viewHolder, photo, context);
        bindLikeButton(viewHolder, photo);
        bindAddCommentButton(viewHolder, photo);
        // The OK hand starts hidden on every bind, so a recycled holder does not keep a hand left
        // from an earlier row.
        viewHolder.mOkHandImageView.setVisibility(View.INVISIBLE);

        // A new detector is made on each bind so its callback animates this row's current photo.
        final GestureDetector doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                animateOkHand(viewHolder, photo);
                return true;
            }
        });

        viewHolder.mPhotoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTap.onTouchEvent(event);
                // Returning true consumes every event, which lets the detector see the full
                // down/up sequence it needs to recognise a double tap; the image gets no other
                // touch handling.
                return true;
            }
        });

    }

    private void bindBorders(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo, final Task task) {

        if (shouldHideTask(task)) {
            viewHolder.mTaskBottomBorder.setVisibility(View.GONE);
        } else {
            viewHolder.mTaskBottomBorder.setVisibility(View.VISIBLE);
        }

    }
    private void bindAddCommentButton(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {

        viewHolder.mAddCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectionHandler.didSelectComments(photo, true);
            }
        });
    }

    private void bindLikeButton(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {

        // A liked value of exactly 1 shows the selected icon; any other value shows the plain one.
        if (photo.getLiked() == 1) {
            viewHolder.mLikeButton.setImageResource(R.drawable.feed_like_icon_s);
        } else {
            viewHolder.mLikeButton.setImageResource(R.drawable.feed_like_icon);
        }
        viewHolder.mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only starts the animation; the like itself is reported when the fade-out
                // ends.
                animateOkHand(viewHolder, photo);
            }
        });
    }

    private void bindImage(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, Photo photo, Context context) {

        RelativeLayout.LayoutParams layoutParams;
        AspectRatio aspectRatio = photo.getImageSize();

        String imageUrl = photo.getImageUrl();

        // With a known aspect ratio the view is sized to the computed width and height, rounded to
        // whole pixels, and the sized URL replaces the raw one; otherwise it fills the width and
        // wraps its content.
        if (aspectRatio != null) {
            PhotoAspectUrl photoAspectUrl = new PhotoAspectUrl(mDisplayMetrics, aspectRatio, photo.getImageUrl(), 1);
            imageUrl = photoAspectUrl.imageUrl;
            layoutParams = new RelativeLayout.LayoutParams(Math.round(photoAspectUrl.photoLayoutWidth), Math.round(photoAspectUrl.photoHeight));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        viewHolder.mPhotoImageView.setLayoutParams(layoutParams);

        // The image is reloaded only when the URL differs from the one the view last loaded, so
        // rebinding the same photo does not fetch it again.
        if (!imageUrl.equals(viewHolder.mPhotoImageView.mCurrentUrl)) {
            viewHolder.mPhotoImageView.mCurrentUrl = imageUrl;
            setPhotoViewImage(viewHolder.mPhotoImageView, imageUrl, false, context);
        }

    }

    private void bindCaption(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {
        if (photoHasCaption(photo)) {
            String username = photo.getUser().getUsername();
            // The caption starts with the poster's username as a link, then a space and the
            // escaped caption text.
            String captionText = "<a href='com.brivovio.user://username/?" + htmlText(username) + "'>" + htmlText(username) + "</a> " + htmlText(photo.getCaptionText());
            Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(captionText));
            Spannable processedText = URLSpanNoUnderline.removeUnderlines(spannedText);

            viewHolder.mCaptionTextView.setVisibility(View.VISIBLE);
            viewHolder.mCaptionTextView.setText(processedText);
            viewHolder.mCaptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.mCaptionTextView.setVisibility(View.GONE);
        }
    }

    private void bindOkText(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {
        String likesString = photo.getAttributedCaptionText();

        if (likesString != null) {
            // Appends " OK'd this" unless the text already has it or is blank: "alice" becomes
            // "alice OK'd this", while "   " stays as it is.
            if (!likesString.contains("OK'd this") && !likesString.trim().isEmpty()) {
                likesString = likesString + " OK'd this";
            }

            // Only an empty string hides the line; a blank one like "   " is still shown. The text
            // is not escaped here, so it is read as HTML.
            if (!likesString.isEmpty()) {
                viewHolder.mLikesTextView.setVisibility(View.VISIBLE);
                Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(likesString));
                Spannable processedText = URLSpanNoUnderline.removeUnderlines(spannedText);
                viewHolder.mLikesTextView.setText(processedText);
                viewHolder.mLikesTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.mLikesTextView.setVisibility(View.GONE);
                viewHolder.mLikesTextView.setText("");
            }
        } else {
            viewHolder.mLikesTextView.setVisibility(View.GONE);
            viewHolder.mLikesTextView.setText("");
        }
    }

    private void bindTimeAgo(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, Photo photo, Context context) {

        String timeAgoString = TimeUtility.unixTimeToTimeAgoString(photo.getPublishedAtUnix());

        viewHolder.mTimeAgoTextView.setText(timeAgoString);
    }

    private void bindCommentText(MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {

        // A non-empty caption is counted as a comment, so it is left out of the count shown. The
        // photo keeps its count, which the comments screen adds to or takes from.
        int commentsCount = photo.getCommentsCount();
        if (photo.getCaptionText() != null && !photo.getCaptionText().isEmpty()) {
            if (commentsCount > 0) {
                commentsCount = commentsCount - 1;
            }
        }

        // For example, a count of 3 with a caption shows "View all 2 comments", while a count of 1
        // with a caption hides the button.
        if (commentsCount > 0) {
            String commentText;
            if (commentsCount == 1) {
                commentText = "View " + commentsCount + " comment";
            } else {
                commentText = "View all " + commentsCount + " comments";
            }

            viewHolder.mCommentButton.setVisibility(View.VISIBLE);
            viewHolder.mCommentButton.setText(commentText);
        } else {
            viewHolder.mCommentButton.setVisibility(View.GONE);
            viewHolder.mCommentButton.setText("");
        }

        // The listener is set even when the button is hidden; it passes false to
        // didSelectComments, where the add-comment button passes true.
        viewHolder.mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectionHandler.didSelectComments(photo, false);
            }
        });
    }

    private static String htmlText(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    private Boolean photoHasCaption(Photo photo) {
        // A single space counts as no caption, but longer runs of whitespace do not, so "  " is
        // shown as a caption; bindCommentText still treats " " as a caption when it lowers the
        // count.
        return photo.getCaptionText() != null && !photo.getCaptionText().isEmpty() && !photo.getCaptionText().equals("") && !photo.getCaptionText().equals(" ");
    }

    private Boolean shouldHideTask(Task task) {
        // Hides the task for the uncategorized id or for a null or empty description; the task
        // button and its border use this same test, so they show and hide together.
        return (task.getId() == AppConstants.UNCATEGORIZED_TASK_ID || task.getDescription() == null || task.getDescription().isEmpty());
    }

    private void animateOkHand(final MainPhotoFeedCursorAdapter.ViewHolder viewHolder, final Photo photo) {

        viewHolder.mOkHandImageView.setVisibility(View.VISIBLE);

        // Fade-in keeps its end state through fill-after; neither fade has a start offset, so both
        // run over the same 800 ms and the set combines their alpha.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);

        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(800);
        fadeIn.setFillAfter(true);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(800);

        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The handler is told only after the fade, with the row's position at that moment.
                viewHolder.mOkHandImageView.setVisibility(View.INVISIBLE);
                mSelectionHandler.didSelectLikeButton(photo, viewHolder.getAdapterPosition());
            }

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        viewHolder.mOkHandImageView.setAnimation(animation);
        animation.start();
    }
}
