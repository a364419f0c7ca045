/*
 * Holds one activity-feed event, built either by Gson from JSON or from a local query row. Only
 * photo and comment have setters, so code holding a cursor-built event can attach those two
 * afterward; mention and createdAtUnix are likewise left unset by the JSON and cursor paths
 * respectively in different ways. createdAtUnix has no SerializedName, so Gson fills it only from
 * a key spelled exactly createdAtUnix, while the cursor constructor reads it from created_at_unix.
 */
package com.brivovio.Models;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * Activity event, filled by Gson from JSON or from a row of the activity feed query. The Cursor
 * constructor reads only the event's own columns; user, photo, task and comment stay null.
 */
public class Event {

    @SerializedName("id")
    private int id;

    @SerializedName("message")
    private String message;

    @SerializedName("subject_type")
    private String subjectType;

    @SerializedName("action")
    private String action;

    @SerializedName("user")
    private User user;

    @SerializedName("photo")
    private Photo photo;

    @SerializedName("task")
    private Task task;

    @SerializedName("comment")
    private Comment comment;

    @SerializedName("mention")
    private Mention mention;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * The only time field in numeric form; rows read from the database supply it, JSON usually
     * supplies only the created_at string.
     */
    private long createdAtUnix;

    public Event() {
    }

    public Event(Cursor cursor) {
        // Columns are found by name, and the id comes from event_id, so the feed query must alias
        // its columns exactly this way; a missing column gives index -1 and the read fails.
        this.id = cursor.getInt(cursor.getColumnIndex("event_id"));
        this.message = cursor.getString(cursor.getColumnIndex("message"));
        this.subjectType = cursor.getString(cursor.getColumnIndex("subject_type"));
        this.action = cursor.getString(cursor.getColumnIndex("action"));
        this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        // Read as a long so second or millisecond timestamps both fit without overflow.
        this.createdAtUnix = cursor.getLong(cursor.getColumnIndex("created_at_unix"));
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getAction() {
        return action;
    }

    public User getUser() {
        return user;
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * Lets a cursor-built event, whose photo starts null, be given its photo after construction.
     */
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Task getTask() {
        return task;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /**
     * Stays null for cursor-built events, since the cursor constructor does not set it.
     */
    public Mention getMention() {
        return mention;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getCreatedAtUnix() {
        return createdAtUnix;
    }

    /**
     * The "mention" object of an event: it holds the comment that mentions the user.
     */
    public static class Mention {

        /**
         * Filled only by Gson from the nested "mention" object.
         */
        @SerializedName("comment")
        private Comment comment;

        public Comment getComment() {
            return comment;
        }
    }
}
