/*
 * Defines the SQLite database file name and, in nested classes, each table's TABLE_NAME and
 * column-name constants, which ContentValueTransformer uses as ContentValues keys. Changing a
 * string here changes which column mapped values land in. Generic names such as user_id, task_id,
 * photo_id, main_user_id, category_id and search_session_id recur across tables. Insertion-time,
 * shortcode, published-time and link columns carry a table prefix so they stay distinct.
 */
package com.brivovio.Database;

public class DatabaseContract
{

    public static final String DB_NAME = "brivovio_database.db";

    /**
     * Public no-argument constructor; every member is a constant, so instances hold no state.
     */
    public DatabaseContract() {}

//Users table
    public abstract class UserTable
    {
        /**
         * ID is "user_id", the same string the photo, task, event and featured-item tables use for
         * their user column, so SQL joins need table-qualified names.
         */
        public static final String TABLE_NAME = "users_table";

        public static final String ID = "user_id";

        public static final String USERNAME = "username";
        public static final String FULL_NAME = "full_name";

        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";

        public static final String BANNER_IMAGE_URL = "banner_image_url";

        public static final String BIO = "bio";
        public static final String LOCALE = "locale";
        public static final String EMAIL = "email";

        public static final String DONE_COUNT = "done_count";

        public static final String TWITTER_ID = "twitter_id";

        public static final String FACEBOOK_ID = "facebook_id";
        public static final String FACEBOOK_TOKEN = "facebook_token";

        public static final String INSTAGRAM_ID = "instagram_id";
        public static final String INSTAGRAM_TOKEN = "instagram_token";

        public static final String TASKS_COUNT = "tasks_count";
        public static final String PHOTOS_COUNT = "photos_count";
        public static final String FOLLOWING_THEM = "following_them";
        public static final String FAVORITES_COUNT = "favorites_count";
        public static final String FOLLOWERS_COUNT = "followers_count";
        public static final String FOLLOWING_COUNT = "following_count";

        public static final String PROFILE_IMAGE_URL = "profile_image_url";

        /**
         * MAIN_USER holds user.getMainUser(); INSERTED_TIME gets a user_ prefix so it differs from
         * the photo and task insertion-time columns.
         */
        public static final String MAIN_USER = "main_user";
        public static final String INSERTED_TIME = "user_inserted_time";

        public static final String SEARCH_SESSION_ID = "search_session_id";

        public static final String NOTIFICATION_SETTINGS = "notification_settings";
    }

    /**
     * The two photo mappers write into this one table, and their rows differ by TYPE, with
     * MAIN_USER_ID set by photoToCV and CATEGORY_ID by photoToCVWithCategory.
     */
    public abstract class PhotoTable
    {
        public static final String TABLE_NAME = "photos_table";

        public static final String ID = "photo_id";

        public static final String MAIN_USER_ID = "main_user_id";

        public static final String CATEGORY_ID = "category_id";

        public static final String USER_ID = "user_id";
        public static final String TASK_ID = "task_id";

        public static final String SHORTCODE = "photo_shortcode";
        /**
         * Holds caption text; CommentTable.IS_CAPTION uses the same column name "caption" in a
         * different table.
         */
        public static final String CAPTION = "caption";

        public static final String ASPECT = "aspect";
        public static final String IMAGE_URL = "image_url";
        public static final String DOWNLOADABLE = "downloadable";

        public static final String LIKED = "liked";
        public static final String LIKED_BY_STRING = "liked_by_string";
        /**
         * Written together with LIKED_BY_STRING, and only by photoToCV.
         */
        public static final String ATTRIBUTED_LIKED_BY_STRING = "attributed_liked_by_string";

        public static final String LIKES_COUNT = "likes_count";
        public static final String COMMENTS_COUNT = "comments_count";

        public static final String PUBLISHED = "published";
        public static final String INSERTED_TIME = "photo_inserted_time";

        public static final String TYPE = "photo_type";

        public static final String SEARCH_SESSION_ID = "search_session_id";

        public static final String IS_POPULAR = "is_popular";
        public static final String PUBLISHED_AT_UNIX = "photo_published_at_unix";
    }

    /**
     * SHORTCODE, INSERTED_TIME and PUBLISHED_AT_UNIX carry a task_ prefix, while ID "task_id"
     * matches the task columns of the photo, event and featured-item tables.
     */
    public abstract class TaskTable
    {
        public static final String TABLE_NAME = "tasks_table";

        public static final String ID = "task_id";
        public static final String MAIN_USER_ID = "main_user_id";

        public static final String CATEGORY_ID = "category_id";

        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String SHORTCODE = "task_shortcode";

        public static final String FAVORITED = "favorited";

        public static final String USER_ID = "user_id";
        public static final String SEARCH_SESSION_ID = "search_session_id";

        public static final String INSERTED_TIME = "task_inserted_time";
        public static final String PUBLISHED_AT = "published_at";
        public static final String PUBLISHED_AT_UNIX = "task_published_at_unix";

    }

    /**
     * Each *_ID column names a row in another table and is filled only when the event has that
     * subject.
     */
    public abstract class EventTable
    {
        public static final String TABLE_NAME = "events_table";

        public static final String ID = "event_id";
        public static final String MAIN_USER_ID = "main_user_id";

        public static final String MESSAGE = "message";
        public static final String SUBJECT_TYPE = "subject_type";
        public static final String ACTION = "action";

        public static final String USER_ID = "user_id";
        public static final String PHOTO_ID = "photo_id";
        public static final String TASK_ID = "task_id";
        public static final String COMMENT_ID = "comment_id";

        /**
         * CREATED_AT keeps the raw date string and CREATED_AT_UNIX its converted seconds value.
         */
        public static final String CREATED_AT = "created_at";
        public static final String CREATED_AT_UNIX = "created_at_unix";
    }


    /**
     * ID "comment_id" is the same string as EventTable.COMMENT_ID.
     */
    public abstract class CommentTable
    {
        public static final String TABLE_NAME = "comment_table";

        public static final String ID = "comment_id";

        public static final String TEXT = "text";
        public static final String IS_CAPTION = "caption";

        public static final String CREATED_AT_STRING = "created_at_string";
    }

    /**
     * Holds only photo, user and task id columns, with no id or time column of its own.
     */
    public abstract class FeaturedItemTable
    {
        public static final String TABLE_NAME = "featured_item_table";

        public static final String PHOTO_ID = "photo_id";
        public static final String USER_ID = "user_id";
        public static final String TASK_ID = "task_id";
    }

    /**
     * TASK_ID is "category_task_id" rather than "task_id", so it does not collide with task
     * columns in joins.
     */
    public abstract class CategoryTable
    {
        public static final String TABLE_NAME = "categories_table";

        public static final String ID = "category_id";
        public static final String NAME = "name";
        public static final String POSITION = "position";
        public static final String TASK_ID = "category_task_id";
    }

    /**
     * Link table of task and photo ids filled from taskRecentPhotos; both columns are prefixed
     * with the table name.
     */
    public abstract class TaskPhotoRecent
    {
        public static final String TABLE_NAME = "task_photo_recent";

        public static final String TASK_ID = "task_photo_recent_task_id";
        public static final String PHOTO_ID = "task_photo_recent_photo_id";
    }

    /**
     * Same layout as TaskPhotoRecent, with its own prefixed column names, filled from
     * taskPopularPhotos.
     */
    public abstract class TaskPhotoPopular
    {
        public static final String TABLE_NAME = "task_photo_popular";

        public static final String TASK_ID = "task_photo_popular_task_id";
        public static final String PHOTO_ID = "task_photo_popular_photo_id";
    }

    /**
     * Its only column is the plain "id"; the user, photo and task tables each carry a
     * search_session_id column.
     */
    public abstract class SearchSessionTable
    {
        public static final String TABLE_NAME = "search_session_table";

        public static final String ID = "id";
    }



}
