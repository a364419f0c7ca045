/*
 * Defines the SQLite schema for the app's local cache and hands it to Android's SQLiteOpenHelper.
 * Each table is a CREATE TABLE string assembled from the type and separator constants. onCreate
 * runs all ten of them on a fresh database, and onUpgrade brings an older file up to
 * DATABASE_VERSION. The two paths must stay in step: a fresh install and an upgrade from version 4
 * or lower should end with the same tables and columns. The DROP strings are public so that other
 * code can issue them.
 */
package com.brivovio.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Separator placed between column definitions, and the type constants begin with a space, so
     * the pieces join into text such as "user_id INTEGER PRIMARY KEY, username TEXT".
     */
    private static final String COMMA                = ", ";
    /**
     * In SQLite a single-column INTEGER PRIMARY KEY becomes an alias for the rowid, so a second
     * row with an id that already exists is rejected instead of being added.
     */
    private static final String PRIMARY_KEY          = " INTEGER PRIMARY KEY";
    private static final String INTEGER_TYPE         = " INTEGER";
    private static final String TEXT_TYPE            = " TEXT";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * existing installs, so every change to the CREATE strings needs a matching step there.
     */
    private static final int    DATABASE_VERSION     = 5;

    /**
     * search_session_id and user_inserted_time are the columns the user search in
     * QueryStringBuilder filters and sorts on; username is the column matched by the LIKE lookup.
     */
    private static final String CREATE_USER_TABLE = "CREATE TABLE " + "users_table" + " (" +
            "user_id" + PRIMARY_KEY + COMMA +
            "username" + TEXT_TYPE + COMMA +
            "full_name" + TEXT_TYPE + COMMA +
            "first_name" + TEXT_TYPE + COMMA +
            "last_name" + TEXT_TYPE + COMMA +
            "banner_image_url" + TEXT_TYPE + COMMA +
            "bio" + TEXT_TYPE + COMMA +
            "locale" + TEXT_TYPE + COMMA +
            "email" + TEXT_TYPE + COMMA +
            "done_count" + TEXT_TYPE + COMMA +
            "twitter_id" + TEXT_TYPE + COMMA +
            "facebook_id" + TEXT_TYPE + COMMA +
            "facebook_token" + TEXT_TYPE + COMMA +
            "instagram_id" + TEXT_TYPE + COMMA +
            "instagram_token" + TEXT_TYPE + COMMA +
            "tasks_count" + TEXT_TYPE + COMMA +
            "photos_count" + TEXT_TYPE + COMMA +
            "following_them" + TEXT_TYPE + COMMA +
            "favorites_count" + TEXT_TYPE + COMMA +
            "followers_count" + TEXT_TYPE + COMMA +
            "following_count" + TEXT_TYPE + COMMA +
            "profile_image_url" + TEXT_TYPE + COMMA +
            "notification_settings" + TEXT_TYPE + COMMA +
            "search_session_id" + INTEGER_TYPE + COMMA +
            "user_inserted_time" + INTEGER_TYPE + COMMA +
            "main_user" + INTEGER_TYPE +
            " )";

    /**
     * There is no single-column key here: the composite key (photo_id, photo_type) lets one photo
     * be stored once per feed type, so photo 42 can exist both as a mainFeed row and as a task row
     * and each can be deleted by type. is_popular is part of this definition for new installs,
     * while databases created before version 5 get it from ALTER_PHOTOS_1.
     */
    private static final String CREATE_PHOTO_TABLE = "CREATE TABLE " + "photos_table" + " (" +
            "photo_id"                    + INTEGER_TYPE       + COMMA +
            "photo_type"                  + TEXT_TYPE          + COMMA +
            "main_user_id"                + INTEGER_TYPE       + COMMA +
            "category_id"                 + INTEGER_TYPE       + COMMA +
            "user_id"                     + INTEGER_TYPE       + COMMA +
            "task_id"                     + INTEGER_TYPE       + COMMA +
            "search_session_id"           + INTEGER_TYPE       + COMMA +
            "photo_shortcode"             + TEXT_TYPE          + COMMA +
            "aspect"                      + TEXT_TYPE          + COMMA +
            "liked_by_string"             + TEXT_TYPE          + COMMA +
            "attributed_liked_by_string"  + TEXT_TYPE          + COMMA +
            "caption"                     + TEXT_TYPE          + COMMA +
            "image_url"                   + TEXT_TYPE          + COMMA +
            "liked"                       + INTEGER_TYPE       + COMMA +
            "likes_count"                 + INTEGER_TYPE       + COMMA +
            "downloadable"                + INTEGER_TYPE       + COMMA +
            "published"                   + INTEGER_TYPE       + COMMA +
            "photo_published_at_unix"     + INTEGER_TYPE       + COMMA +
            "comments_count"              + INTEGER_TYPE       + COMMA +
            "photo_inserted_time"         + INTEGER_TYPE       + COMMA +
            "is_popular"                  + INTEGER_TYPE       + COMMA +
            "PRIMARY KEY (" + "photo_id" + COMMA +
            "photo_type" + ")" +
            ")";


    /**
     * main_user_id, user_id, category_id and search_session_id are the columns the feed, profile,
     * category and search queries filter on; task_published_at_unix orders those lists newest
     * first.
     */
    private static final String CREATE_TASK_TABLE = "CREATE TABLE " + "tasks_table" + " (" +
            "task_id"                + PRIMARY_KEY  + COMMA +
            "main_user_id"           + INTEGER_TYPE + COMMA +
            "category_id"            + INTEGER_TYPE + COMMA +
            "user_id"                + INTEGER_TYPE + COMMA +
            "search_session_id"      + INTEGER_TYPE + COMMA +
            "description"            + TEXT_TYPE    + COMMA +
            "state"                  + TEXT_TYPE    + COMMA +
            "published_at"           + INTEGER_TYPE + COMMA +
            "task_shortcode"         + TEXT_TYPE    + COMMA +
            "task_published_at_unix" + INTEGER_TYPE + COMMA +
            "task_inserted_time"     + INTEGER_TYPE + COMMA +
            "favorited"              + INTEGER_TYPE +
            " )";

    /**
     * Each event refers by id to a user, photo, comment and task; the activity feed query joins
     * all four and sorts on created_at_unix.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE " + "events_table" + " (" +
            "event_id"        + PRIMARY_KEY  + COMMA +
            "main_user_id"    + INTEGER_TYPE + COMMA +
            "user_id"         + INTEGER_TYPE + COMMA +
            "photo_id"        + INTEGER_TYPE + COMMA +
            "comment_id"      + INTEGER_TYPE + COMMA +
            "task_id"         + INTEGER_TYPE + COMMA +
            "message"         + TEXT_TYPE    + COMMA +
            "subject_type"    + TEXT_TYPE    + COMMA +
            "action"          + TEXT_TYPE    + COMMA +
            "created_at"      + INTEGER_TYPE + COMMA +
            "created_at_unix" + INTEGER_TYPE +
            " )";



    /**
     * category_task_id is the column the task search joins on, and position orders the category
     * list, where one query also leaves out rows at position -1.
     */
    private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + "categories_table" + " (" +
            "category_id"      + PRIMARY_KEY   + COMMA +
            "name"             + TEXT_TYPE     + COMMA +
            "position"         + INTEGER_TYPE  + COMMA +
            "category_task_id" + INTEGER_TYPE +
            " )";

    /**
     * No key is declared, so the same user, photo and task triple can be inserted more than once.
     */
    private static final String CREATE_FEATURED_ITEM_TABLE = "CREATE TABLE " + "featured_item_table" + " (" +
            "user_id" + INTEGER_TYPE + COMMA +
            "photo_id" + INTEGER_TYPE + COMMA +
            "task_id" + INTEGER_TYPE +
            " )";

    private static final String CREATE_SEARCH_SESSION_TABLE = "CREATE TABLE " + "search_session_table" + " (" +
            "id" + PRIMARY_KEY +
            " )";

    public static final String DROP_USER_TABLE                                        =
            "DROP TABLE IF EXISTS users_table";

    public static final String DROP_PHOTO_TABLE  =
            "DROP TABLE IF EXISTS photos_table";


    public static final String DROP_TASK_TABLE                                        =
            "DROP TABLE IF EXISTS tasks_table";

    public static final String DROP_EVENT_TABLE                                       =
            "DROP TABLE IF EXISTS events_table";

    public static final String DROP_CATEGORY_TABLE =
            "DROP TABLE IF EXISTS categories_table";

    public static final String DROP_FEATURED_ITEM_TABLE =
            "DROP TABLE IF EXISTS featured_item_table";

    public static final String DROP_SEARCH_SESSION_TABLE =
            "DROP TABLE IF EXISTS search_session_table";

    /**
     * Comment rows are reached only through events_table.comment_id in the activity feed query.
     */
    private static final String CREATE_COMMENT_TABLE = "CREATE TABLE " + "comment_table" + " (" +
            "comment_id"        + PRIMARY_KEY  + COMMA +
            "text"              + TEXT_TYPE    + COMMA +
            "caption"           + INTEGER_TYPE + COMMA +
            "created_at_string" + TEXT_TYPE +
            " )";

    public static final String DROP_COMMENT_TABLE =
            "DROP TABLE IF EXISTS comment_table";

    /**
     * Upgrade-only statement; SQLite rejects ADD COLUMN for a column that already exists, so it
     * must not run on tables built by onCreate, which already include is_popular.
     */
    private static final String ALTER_PHOTOS_1 =
            "ALTER TABLE " + "photos_table" + " ADD COLUMN " + "is_popular" + INTEGER_TYPE;


    /**
     * Link table from a task to the ids of its recent photos; the composite key stops the same
     * (photo, task) pair being stored twice while still letting one photo belong to several tasks.
     */
    private static final String CREATE_TASK_PHOTO_RECENT = "CREATE TABLE " + "task_photo_recent" + " (" +
            "task_photo_recent_task_id"  + INTEGER_TYPE + COMMA +
            "task_photo_recent_photo_id" + INTEGER_TYPE + COMMA +
            "PRIMARY KEY (" + "task_photo_recent_photo_id" + COMMA +
            "task_photo_recent_task_id" + ")" +
            ")";

    /**
     * Same layout as task_photo_recent, kept as its own table so a task's popular list can be
     * cleared and refilled without touching its recent list.
     */
    private static final String CREATE_TASK_PHOTO_POPULAR = "CREATE TABLE " + "task_photo_popular" + " (" +
            "task_photo_popular_task_id"  + INTEGER_TYPE + COMMA +
            "task_photo_popular_photo_id" + INTEGER_TYPE + COMMA +
            "PRIMARY KEY (" + "task_photo_popular_photo_id" + COMMA +
            "task_photo_popular_task_id" + ")" +
            ")";


    /**
     * Names the database file and uses the default cursor factory; the file is opened lazily, so
     * onCreate or onUpgrade run on the first getReadableDatabase or getWritableDatabase call, not
     * here.
     */
    public DatabaseOpenHelper(Context context) {
        super(context, "brivovio_database.db", null, DATABASE_VERSION);
    }


    /**
     * Called only when the file has no schema yet; it builds every table at the current version,
     * already including is_popular and both link tables, so none of the upgrade statements run on
     * this path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_PHOTO_TABLE);
        db.execSQL(CREATE_TASK_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_FEATURED_ITEM_TABLE);
        db.execSQL(CREATE_SEARCH_SESSION_TABLE);
        db.execSQL(CREATE_COMMENT_TABLE);
        db.execSQL(CREATE_TASK_PHOTO_RECENT);
        db.execSQL(CREATE_TASK_PHOTO_POPULAR);
    }

    /**
     * Called when the stored version is below DATABASE_VERSION. Any start at version 4 or lower
     * (for example 3 to 5) runs the same three steps once: adding is_popular and creating both
     * link tables. Steps for later versions belong in further checks after this one, so an old
     * install runs each of them in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 4){
            db.execSQL(ALTER_PHOTOS_1);
            db.execSQL(CREATE_TASK_PHOTO_RECENT);
            db.execSQL(CREATE_TASK_PHOTO_POPULAR);
        }
    }
}
