/*
 * Pairs a page of comments with its pagination data; the constructor replaces the default empty
 * list with the given one.
 */
package com.brivovio.Comments;

import com.brivovio.Models.Comment;
import com.brivovio.Models.Pagination;

import java.util.ArrayList;

public class CommentListResponse {
    public ArrayList<Comment> comments = new ArrayList<>();
    public Pagination pagination;

    public CommentListResponse(ArrayList<Comment> comments, Pagination pagination) {
        this.comments = comments;
        this.pagination = pagination;
    }
}
