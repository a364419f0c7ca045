/*
 * Holds one task, filled in one of three ways: by Gson from API JSON through the SerializedName
 * keys, from a database cursor row, or from a Parcel. Each way sets a different subset of fields.
 * The cursor constructor reads six columns into the setters. The Parcel path carries id,
 * description, state, publishedAtString, shortCode and favorited, read back in the exact order
 * writeToParcel writes them.
 */
package com.brivovio.Models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Task implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("category")
    private Category category;

    @SerializedName("description")
    private String description;

    @SerializedName("state")
    private String state;

    @SerializedName("user")
    private User user;

    @SerializedName("shortcode")
    private String shortCode;

    @SerializedName("lead_photo_url")
    private String leadPhotoUrl;

    @SerializedName("published_at")
    private String publishedAtString;

    /**
     * Kept as an int, matching the integer the cursor constructor reads from the favorited column.
     */
    @SerializedName("favorited")
    private int favorited;

    @SerializedName("photos_count")
    private int photosCount;

    /**
     * Has no SerializedName, so Gson can only match it by its field name. The cursor constructor
     * fills it from the task_published_at_unix column.
     */
    private long publishedAtUnix;

    /**
     * Needs the cursor already positioned on a row that has all six named columns.
     */
    public Task(Cursor cursor) {
        Integer taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
        String shortCode = cursor.getString(cursor.getColumnIndex("task_shortcode"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String state = cursor.getString(cursor.getColumnIndex("state"));
        Integer favorited = cursor.getInt(cursor.getColumnIndex("favorited"));
        // Read with getInt and widened to long by the setter.
        Integer publishedAtUnix = cursor.getInt(cursor.getColumnIndex("task_published_at_unix"));

        this.setId(taskId);
        this.setShortCode(shortCode);
        this.setDescription(description);
        this.setState(state);
        this.setFavorited(favorited);
        this.setPublishedAtUnix(publishedAtUnix);
    }

    public Task() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishedAtString() {
        return publishedAtString;
    }

    public void setPublishedAtString(String publishedAtString) {
        this.publishedAtString = publishedAtString;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getLeadPhotoUrl() {
        return leadPhotoUrl;
    }

    public void setLeadPhotoUrl(String leadPhotoUrl) {
        this.leadPhotoUrl = leadPhotoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read fields in the same order writeToParcel writes them; a mismatch would shift every
     * later value. Category, user, leadPhotoUrl, photosCount and publishedAtUnix are not in the
     * parcel, so they come back as null or 0.
     */
    protected Task(Parcel in) {
        id = in.readInt();
        description = in.readString();
        state = in.readString();
        publishedAtString = in.readString();
        shortCode = in.readString();
        favorited = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(state);
        dest.writeString(publishedAtString);
        dest.writeString(shortCode);
        dest.writeInt(favorited);
    }

    /**
     * Android uses this field to rebuild Task objects from a Parcel, through the protected Parcel
     * constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
