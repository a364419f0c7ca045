/*
 * Callbacks through which the comment list, a new comment, a row's changed state and mention
 * suggestions are shown on screen.
 */
package com.brivovio.Comments;

import com.brivovio.Models.Comment;
import com.brivovio.Models.User;

import java.util.ArrayList;

public interface CommentsDisplayManager {
    void displayComments(ArrayList<Comment> comments);
    void displayNewComment(Comment comment);
    void updateComment(Comment comment, int position);
    void displayUsersForMention(User[] users);
    void stoppedSearchingForMention();
}
