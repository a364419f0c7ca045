/*
 * Comment model that Gson fills from API JSON through its serialized names, or that the cursor
 * constructor builds from a local database row. Two further fields, a comment state and a publish
 * time, are set only through setters. Comments sort ascending by that publish time through
 * compareTo.
 */
package com.brivovio.Models;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.brivovio.Comments.CommentState;

public class Comment implements Comparable<Comment> {

    //fields that are not returned by the API but useful to set locally
    private long publishedAtUnix = 0;
    private CommentState commentState;

    @SerializedName ("created_at")
    private String createdAtString;

    @SerializedName ("id")
    private int id;

    @SerializedName ("text")
    private String text;

    @SerializedName ("caption")
    private Boolean isCaption;

    @SerializedName ("user")
    private User user;

    @SerializedName ("photo")
    private Photo photo;

    public Comment() {
    }

    /**
     * Builds a comment from a local database row. comment_id must be present; the date, caption and
     * text columns are read only when their index is above 0.
     */
    public Comment(Cursor data) {
        // Only comment_id, date, caption and text come from the row; user, photo, commentState and
        // publishedAtUnix keep their defaults of null, null, null and 0.
        Integer commentId = data.getInt(data.getColumnIndex("comment_id"));

        int createdAtColumn = data.getColumnIndex("created_at_string");
        if (createdAtColumn > 0)
            this.createdAtString = data.getString(createdAtColumn);

        int isCaptionColumn = data.getColumnIndex("caption");
        if (isCaptionColumn > 0) {
            Integer isCaptionInt = data.getInt(isCaptionColumn);
            // The caption flag is stored as an integer: any positive value becomes true, 0 becomes
            // false. When the column is absent, isCaption stays null, so getCaption returns null.
            this.isCaption = isCaptionInt > 0;
        }

        int textColumn = data.getColumnIndex("text");
        if (textColumn > 0) {
            this.text = data.getString(textColumn);
        }

        this.id = commentId;
    }

    public CommentState getCommentState() {
        return commentState;
    }

    public void setCommentState(CommentState commentState) {
        this.commentState = commentState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getCaption() {
        return isCaption;
    }

    public void setCaption(Boolean caption) {
        isCaption = caption;
    }

    public String getCreatedAtString() {
        return createdAtString;
    }

    public void setCreatedAtString(String createdAtString) {
        this.createdAtString = createdAtString;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getPublishedAtUnix() {
        return publishedAtUnix;
    }

    public void setPublishedAtUnix(long publishedAtUnix) {
        this.publishedAtUnix = publishedAtUnix;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    public int compareTo(Comment another) {
        // Orders by publish time, earliest first: the difference is negative when this comment is
        // earlier. For example, 100 against 250 gives -150. A comment whose time was never set
        // keeps 0, so it sorts before any comment with a positive time.
        return (int) (this.getPublishedAtUnix() - another.getPublishedAtUnix());
    }
}
