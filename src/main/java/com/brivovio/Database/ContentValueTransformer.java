/*
 * Builds Android ContentValues rows from the app's model objects, with one static method per
 * target table or link table and DatabaseContract supplying every column name. Each method creates
 * a fresh ContentValues, copies model getters and any caller-supplied ids (main user, category,
 * owner) into keys, and returns it for the caller to insert or update; nothing is kept between
 * calls. Three methods also stamp an insertion time in whole seconds. Date strings go through
 * TimeUtility.dateStringToUnixTime. Nested user, task, photo and comment objects contribute only
 * their id, and only when non-null.
 */
package com.brivovio.Database;

import android.content.ContentValues;

import com.brivovio.Models.Category;
import com.brivovio.Models.Comment;
import com.brivovio.Models.Event;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.Utilities.TimeUtility;

public class ContentValueTransformer
{

    /**
     * Copies the user's profile, counters, and linked-account ids and tokens into UserTable
     * columns keyed by user.getId(), then adds the insertion time and, when present, notification
     * settings. A null user throws NullPointerException at the first getter.
     */
    public static ContentValues userToCV(User user)
    {
        ContentValues cv = new ContentValues();

        cv.put(DatabaseContract.UserTable.ID, user.getId());

        cv.put(DatabaseContract.UserTable.USERNAME, user.getUsername());
        cv.put(DatabaseContract.UserTable.FULL_NAME, user.getFullName());

        cv.put(DatabaseContract.UserTable.FIRST_NAME, user.getFirstName());
        cv.put(DatabaseContract.UserTable.LAST_NAME, user.getLastName());

        cv.put(DatabaseContract.UserTable.BANNER_IMAGE_URL, user.getBannerImageUrl());

        cv.put(DatabaseContract.UserTable.BIO, user.getBio());
        cv.put(DatabaseContract.UserTable.LOCALE, user.getLocale());
        cv.put(DatabaseContract.UserTable.EMAIL, user.getEmail());

        cv.put(DatabaseContract.UserTable.DONE_COUNT, user.getDoneCount());

        cv.put(DatabaseContract.UserTable.TWITTER_ID, user.getTwitterId());

        cv.put(DatabaseContract.UserTable.FACEBOOK_ID, user.getFacebookId());
        cv.put(DatabaseContract.UserTable.FACEBOOK_TOKEN, user.getFacebookToken());

        cv.put(DatabaseContract.UserTable.INSTAGRAM_ID, user.getInstagramId());
        cv.put(DatabaseContract.UserTable.INSTAGRAM_TOKEN, user.getInstagramToken());

        cv.put(DatabaseContract.UserTable.TASKS_COUNT, user.getTasksCount());
        cv.put(DatabaseContract.UserTable.PHOTOS_COUNT, user.getPhotosCount());
        cv.put(DatabaseContract.UserTable.FOLLOWING_THEM, user.getFollowingThem());
        cv.put(DatabaseContract.UserTable.FAVORITES_COUNT, user.getFavoritesCount());
        cv.put(DatabaseContract.UserTable.FOLLOWERS_COUNT, user.getFollowersCount());
        cv.put(DatabaseContract.UserTable.FOLLOWING_COUNT, user.getFollowingCount());

        cv.put(DatabaseContract.UserTable.PROFILE_IMAGE_URL, user.getProfileImageUrl());

        cv.put(DatabaseContract.UserTable.MAIN_USER, user.getMainUser());
        // Whole seconds since the epoch: integer division drops the milliseconds, so 12_345_678 ms
        // is stored as 12_345.
        cv.put(DatabaseContract.UserTable.INSERTED_TIME, System.currentTimeMillis()/1000);

        // Both the settings object and its push value must be non-null; otherwise the key is never
        // added, so the column is left out of the row values entirely rather than set.
        if(user.getSettings() != null && user.getSettings().getPushNotifications() != null)
        {
            cv.put(DatabaseContract.UserTable.NOTIFICATION_SETTINGS, user.getSettings()
                                                                .getPushNotifications());
        }

        return cv;
    }

    /**
     * Builds a photo row tied to a main user and a list type. photoType is stored by enum name, so
     * PhotoTypes.myActivity is written as the text "myActivity", and renaming a constant changes
     * the stored value.
     */
    public static ContentValues photoToCV(Photo photo, int mainUserId, PhotoTypes photoType)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.PhotoTable.ID, photo.getId());
        cv.put(DatabaseContract.PhotoTable.MAIN_USER_ID, mainUserId);

        cv.put(DatabaseContract.PhotoTable.TYPE, photoType.name());
        cv.put(DatabaseContract.PhotoTable.INSERTED_TIME, System.currentTimeMillis()/1000);

        // User and task add only their ids, and only when the nested object is present; a missing
        // one leaves USER_ID or TASK_ID out of the values.
        if(photo.getUser() != null)
        {
            cv.put(DatabaseContract.PhotoTable.USER_ID, photo.getUser().getId());
        }

        if(photo.getTask() != null)
        {
            cv.put(DatabaseContract.PhotoTable.TASK_ID, photo.getTask().getId());
        }

        cv.put(DatabaseContract.PhotoTable.SHORTCODE, photo.getShortcode());

        // A missing aspect ratio is replaced by the string "1:1", so this method always writes the
        // ASPECT key.
        if(photo.getAspectRatio() != null)
        {
            cv.put(DatabaseContract.PhotoTable.ASPECT, photo.getAspectRatio());
        }
        else
        {
            cv.put(DatabaseContract.PhotoTable.ASPECT, "1:1");
        }

        // Both like-string columns are written together, and only when a raw like string exists.
        if(photo.getLikedByString() != null)
        {
            cv.put(DatabaseContract.PhotoTable.LIKED_BY_STRING, photo.getLikedByString());

            // The attributed form is the attributedString field of what updateLikeString(null,
            // null) returns; it is computed at conversion time and stored beside the raw text.
            cv.put(DatabaseContract.PhotoTable.ATTRIBUTED_LIKED_BY_STRING, photo.updateLikeString(null, null).attributedString);
        }

        cv.put(DatabaseContract.PhotoTable.IMAGE_URL, photo.getImageUrl());
        cv.put(DatabaseContract.PhotoTable.DOWNLOADABLE, photo.getDownloadable());

        cv.put(DatabaseContract.PhotoTable.LIKED, photo.getLiked());
        cv.put(DatabaseContract.PhotoTable.LIKES_COUNT, photo.getLikesCount());
        cv.put(DatabaseContract.PhotoTable.COMMENTS_COUNT, photo.getCommentsCount());
        cv.put(DatabaseContract.PhotoTable.PUBLISHED, photo.getPublished());

        // Only the caption's text is stored; with no caption the column is omitted.
        if(photo.getCaption() != null)
        {
            cv.put(DatabaseContract.PhotoTable.CAPTION, photo.getCaption().getText());
        }

        // The published-at date string is converted to Unix time by TimeUtility before storing.
        cv.put(DatabaseContract.PhotoTable.PUBLISHED_AT_UNIX, TimeUtility.dateStringToUnixTime(photo.getPublishedAtString()));

        return cv;
    }

    /**
     * Builds a photo row for a category: the type is fixed to PhotoTypes.category (stored as
     * "category") and the category id is recorded. Unlike photoToCV it sets no main-user id,
     * insertion time, PUBLISHED value or attributed like string, and it passes aspect ratio and
     * like string through with no null check or "1:1" fallback.
     */
    public static ContentValues photoToCVWithCategory(Photo photo, int categoryId)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.PhotoTable.ID, photo.getId());

        cv.put(DatabaseContract.PhotoTable.TYPE, PhotoTypes.category.name());
        cv.put(DatabaseContract.PhotoTable.CATEGORY_ID, categoryId);

        // User and task are optional, as in photoToCV.
        if(photo.getUser() != null)
        {
            cv.put(DatabaseContract.PhotoTable.USER_ID, photo.getUser().getId());
        }
        if(photo.getTask() != null)
        {
            cv.put(DatabaseContract.PhotoTable.TASK_ID, photo.getTask().getId());
        }

        cv.put(DatabaseContract.PhotoTable.SHORTCODE, photo.getShortcode());

        cv.put(DatabaseContract.PhotoTable.ASPECT, photo.getAspectRatio());
        cv.put(DatabaseContract.PhotoTable.LIKED_BY_STRING, photo.getLikedByString());

        cv.put(DatabaseContract.PhotoTable.IMAGE_URL, photo.getImageUrl());
        cv.put(DatabaseContract.PhotoTable.DOWNLOADABLE, photo.getDownloadable());

        cv.put(DatabaseContract.PhotoTable.LIKED, photo.getLiked());
        cv.put(DatabaseContract.PhotoTable.LIKES_COUNT, photo.getLikesCount());
        cv.put(DatabaseContract.PhotoTable.COMMENTS_COUNT, photo.getCommentsCount());

        if(photo.getCaption() != null)
        {
            cv.put(DatabaseContract.PhotoTable.CAPTION, photo.getCaption().getText());
        }

        cv.put(DatabaseContract.PhotoTable.PUBLISHED_AT_UNIX, TimeUtility.dateStringToUnixTime(photo.getPublishedAtString()));

        return cv;
    }

    /**
     * Writes only id, name and position; no task link, in contrast to categoryToCVWithTask.
     */
    public static ContentValues categoryToCV(Category category)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.CategoryTable.ID, category.getId());

        cv.put(DatabaseContract.CategoryTable.NAME, category.getName());
        cv.put(DatabaseContract.CategoryTable.POSITION, category.getPosition());

        return cv;
    }

    /**
     * The same three columns as categoryToCV, plus the task id in the category_task_id column.
     */
    public static ContentValues categoryToCVWithTask(Category category, Task task)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.CategoryTable.ID, category.getId());

        cv.put(DatabaseContract.CategoryTable.NAME, category.getName());
        cv.put(DatabaseContract.CategoryTable.POSITION, category.getPosition());

        cv.put(DatabaseContract.CategoryTable.TASK_ID, task.getId());

        return cv;
    }

    /**
     * Unlike taskToCV, the owner column comes from the userID argument rather than task.getUser(),
     * and no insertion time or main-user id is written.
     */
    public static ContentValues taskToCVForMainUserProfile(Task task, int userID)
    {
        ContentValues cv = new ContentValues();

        cv.put(DatabaseContract.TaskTable.ID, task.getId());
        cv.put(DatabaseContract.TaskTable.DESCRIPTION, task.getDescription());
        cv.put(DatabaseContract.TaskTable.STATE, task.getState());
        cv.put(DatabaseContract.TaskTable.SHORTCODE, task.getShortCode());

        cv.put(DatabaseContract.TaskTable.FAVORITED, task.getFavorited());
        cv.put(DatabaseContract.TaskTable.USER_ID, userID);

        cv.put(DatabaseContract.TaskTable.PUBLISHED_AT_UNIX, TimeUtility.dateStringToUnixTime(task.getPublishedAtString()));

        return cv;
    }

    /**
     * General task row with an insertion time in seconds; the owner comes from the nested user
     * when present.
     */
    public static ContentValues taskToCV(Task task, int mainUserId)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.TaskTable.ID, task.getId());

        cv.put(DatabaseContract.TaskTable.DESCRIPTION, task.getDescription());
        cv.put(DatabaseContract.TaskTable.STATE, task.getState());
        cv.put(DatabaseContract.TaskTable.SHORTCODE, task.getShortCode());

        cv.put(DatabaseContract.TaskTable.FAVORITED, task.getFavorited());

        cv.put(DatabaseContract.TaskTable.INSERTED_TIME, System.currentTimeMillis()/1000);

        // A mainUserId of 0 means none: taskToCV(task, 0) yields values without MAIN_USER_ID,
        // while taskToCV(task, 7) sets it to 7.
        if(mainUserId != 0)
        {
            cv.put(DatabaseContract.TaskTable.MAIN_USER_ID, mainUserId);
        }

        if(task.getUser() != null)
        {
            cv.put(DatabaseContract.TaskTable.USER_ID, task.getUser().getId());
        }

        cv.put(DatabaseContract.TaskTable.PUBLISHED_AT_UNIX, TimeUtility.dateStringToUnixTime(task.getPublishedAtString()));

        return cv;
    }

    /**
     * Task row tied to a category; it sets no insertion time or main-user id, and the owner again
     * comes from the nested user only when present.
     */
    public static ContentValues taskToCVWithCategory(Task task, int categoryId)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.TaskTable.ID, task.getId());

        cv.put(DatabaseContract.TaskTable.CATEGORY_ID, categoryId);

        cv.put(DatabaseContract.TaskTable.DESCRIPTION, task.getDescription());
        cv.put(DatabaseContract.TaskTable.STATE, task.getState());
        cv.put(DatabaseContract.TaskTable.SHORTCODE, task.getShortCode());

        cv.put(DatabaseContract.TaskTable.FAVORITED, task.getFavorited());

        if(task.getUser() != null)
        {
            cv.put(DatabaseContract.TaskTable.USER_ID, task.getUser().getId());
        }

        cv.put(DatabaseContract.TaskTable.PUBLISHED_AT_UNIX, TimeUtility.dateStringToUnixTime(task.getPublishedAtString()));

        return cv;
    }

    /**
     * The creation time is kept only as the original string; unlike events, photos and tasks, no
     * Unix conversion is made.
     */
    public static ContentValues commentToCV(Comment comment)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.CommentTable.ID, comment.getId());

        cv.put(DatabaseContract.CommentTable.TEXT, comment.getText());
        cv.put(DatabaseContract.CommentTable.IS_CAPTION, comment.getCaption());

        cv.put(DatabaseContract.CommentTable.CREATED_AT_STRING, comment.getCreatedAtString());

        return cv;
    }

    /**
     * Two-column link row joining a task to one recent photo; both arguments are dereferenced, so
     * neither may be null.
     */
    public static ContentValues taskRecentPhotos(Photo photo, Task task)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.TaskPhotoRecent.TASK_ID, task.getId());
        cv.put(DatabaseContract.TaskPhotoRecent.PHOTO_ID, photo.getId());

        return cv;
    }

    /**
     * Same shape as taskRecentPhotos, but keyed with the popular-photos table's own column names.
     */
    public static ContentValues taskPopularPhotos(Photo photo, Task task)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.TaskPhotoPopular.TASK_ID, task.getId());
        cv.put(DatabaseContract.TaskPhotoPopular.PHOTO_ID, photo.getId());

        return cv;
    }

    /**
     * Event row for the given main user. Each optional subject (user, photo, task, comment) adds
     * its id only when present, so an event with no comment carries no COMMENT_ID key.
     */
    public static ContentValues eventToCV(Event event, int mainUserId)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.EventTable.ID, event.getId());
        cv.put(DatabaseContract.EventTable.MAIN_USER_ID, mainUserId);

        if(event.getUser() != null)
        {
            cv.put(DatabaseContract.EventTable.USER_ID, event.getUser().getId());
        }

        if(event.getPhoto() != null)
        {
            cv.put(DatabaseContract.EventTable.PHOTO_ID, event.getPhoto().getId());
        }

        if(event.getTask() != null)
        {
            cv.put(DatabaseContract.EventTable.TASK_ID, event.getTask().getId());
        }

        if(event.getComment() != null)
        {
            cv.put(DatabaseContract.EventTable.COMMENT_ID, event.getComment().getId());
        }

        cv.put(DatabaseContract.EventTable.MESSAGE, event.getMessage());
        cv.put(DatabaseContract.EventTable.SUBJECT_TYPE, event.getSubjectType());
        cv.put(DatabaseContract.EventTable.ACTION, event.getAction());

        // The creation time is stored twice: the raw string as received and its Unix conversion
        // from TimeUtility.
        cv.put(DatabaseContract.EventTable.CREATED_AT, event.getCreatedAt());

        cv.put(DatabaseContract.EventTable.CREATED_AT_UNIX, TimeUtility.dateStringToUnixTime(event.getCreatedAt()));

        return cv;
    }



}
