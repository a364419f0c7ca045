/*
 * Fills one comment row: avatar, text, author name, relative time, and a text color chosen by the
 * comment's state. Swipe-to-delete is enabled only when the main user wrote the comment or owns
 * its photo. Taps on the row and on its delete area are forwarded to the CommentsClickListener.
 * The parsed publish time is cached on the comment so later binds skip parsing.
 */
package com.brivovio.Comments;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.brivovio.Models.Comment;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Utilities.ODTAdapterViewModel;
import com.brivovio.Utilities.TimeUtility;

public class CommentsCellViewModel extends ODTAdapterViewModel {

    /**
     * Set true when any row bound by this model starts opening and false when any row closes; it
     * is a single flag for all those rows.
     */
    public Boolean isSwiping = false;

    public void bindCommentToViewHolder(final RecyclerView.ViewHolder viewHolder, final Comment comment, final CommentsClickListener commentsClickListener, Context context) {
        CommentsAdapter.CommentsViewHolder commentsViewHolder = (CommentsAdapter.CommentsViewHolder)viewHolder;

        // Requires comment.getUser() to be non-null, since the avatar URL and name are read from
        // it.
        setPhotoViewImage(commentsViewHolder.mUserAvatarImageView, comment.getUser().getProfileImageUrl(), true, context);
        commentsViewHolder.mCommentTextView.setText(comment.getText());
        commentsViewHolder.mUsernameTextView.setText(comment.getUser().getFullName());

        // standard and deleted keep black text; localOnlyNew is gray and localOnlyDeleted is red.
        int textColor = Color.BLACK;
        switch (comment.getCommentState()) {
            case localOnlyNew: { textColor = Color.GRAY; break; }
            case localOnlyDeleted: { textColor = Color.RED; break; }
        }
        commentsViewHolder.mCommentTextView.setTextColor(textColor);

        // Zero marks a time not yet parsed. The created-at string is converted once and stored on
        // the comment, so later binds reuse the stored value.
        if (comment.getPublishedAtUnix() == 0) {
            long unixTime = TimeUtility.dateStringToUnixTime(comment.getCreatedAtString());
            comment.setPublishedAtUnix(unixTime);
        }
        String timeAgo = TimeUtility.unixTimeToTimeAgoString(comment.getPublishedAtUnix());
        commentsViewHolder.mTimeAgoTextView.setText(timeAgo);

        int mainUserId = SharedPreferencesManager.getMainUserId(context);
        // With main user 7, a comment by user 3 on a photo owned by 7 can be swiped; if neither id
        // is 7, swiping stays off.
        commentsViewHolder.mSwipeLayout.setSwipeEnabled(comment.getUser().getId() == mainUserId || comment.getPhoto().getUser().getId() == mainUserId);
        commentsViewHolder.mSwipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                isSwiping = true;
            }
            @Override
            public void onOpen(SwipeLayout swipeLayout) { }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) { }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                isSwiping = false;
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) { }
            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) { }
        });

        commentsViewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not at bind time, so it follows
                // rows that have moved since binding.
                commentsClickListener.onCommentDelete(comment, viewHolder.getAdapterPosition());
            }
        });
        commentsViewHolder.mSurfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row's surface, not on the delete area, goes to onCommentClick.
                commentsClickListener.onCommentClick(comment);
            }
        });
    }
}
