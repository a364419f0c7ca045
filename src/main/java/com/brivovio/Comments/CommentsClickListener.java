/*
 * Row callbacks for tapping a comment or deleting one at a position.
 */
package com.brivovio.Comments;

import com.brivovio.Models.Comment;

public interface CommentsClickListener {
    void onCommentClick(Comment comment);
    void onCommentDelete(Comment comment, int position);
}
