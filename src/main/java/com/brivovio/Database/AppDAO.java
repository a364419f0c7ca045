/*
 * Keeps a local SQLite cache of users, photos, tasks, categories, events, comments, featured items
 * and search sessions, reached through one shared instance that opens a single writable database
 * on first use and then reuses it. Most reads take an SQL string from QueryStringBuilder, run it
 * through getCursorForQueryString and return the open Cursor, so the caller has to close it.
 * Writes turn model objects into ContentValues through ContentValueTransformer and store them with
 * replace inside transactions, so a photo and the user and task it carries commit together. Some
 * writes delete or untag earlier rows first, such as first pages, search sessions, categories and
 * featured items, so a reload replaces what a screen shows instead of adding to it.
 */
package com.brivovio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivovio.Models.Category;
import com.brivovio.Models.Event;
import com.brivovio.Models.FeaturedItem;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoCaptionStrings;
import com.brivovio.Models.PhotoTypes;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.util.ArrayList;

/**
* singleton class 
 * responsible for creating and updating Database based classes
*/

public class AppDAO {

    /**
     * Opened on the first getWriteableDb call and kept for the life of the instance. Every method
     * reaches the database through getWriteableDb, so all calls share this one handle.
     */
    private SQLiteDatabase mDb;
    /**
     * Starts as null, is set by the first getInstance call and is reused after that.
     */
    private static AppDAO ourInstance = null;


    /**
     * The constructor is private, so this is the only way to get an instance. The first call
     * creates it, and every later call returns that same object.
     */
    public static AppDAO getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppDAO();
        }
        return ourInstance;
    }

    /**
     * The context is only used on the first call, to build a DatabaseOpenHelper and open the
     * database. Later calls return the stored handle and ignore the context they pass.
     */
    public SQLiteDatabase getWriteableDb(Context context) {
        if (this.mDb == null) {
            this.mDb = new DatabaseOpenHelper(context).getWritableDatabase();
        }
        return this.mDb;
    }

    private AppDAO() {

    }


    //get Main User
    public User getMainUser(int id, Context context) {
        // Returns null when no row has this user_id. Otherwise it builds the User from the first
        // row. On both branches the cursor is closed and the transaction is marked successful and
        // ended.
        SQLiteDatabase db = getWriteableDb(context);
        User user = null;

        db.beginTransaction();
        Cursor cursor = db.rawQuery("SELECT * FROM users_table WHERE user_id = " + id, null);
        // Puts the cursor on the matching row before the User constructor reads it. The branch
        // below is chosen by the row count, not by what this call returns.
        cursor.moveToFirst();

        if (cursor.getCount() == 0) {
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();

        } else {
            user = new User(cursor);
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return user;
    }

    public User getUserForUsername(String username, Context context) {
        // The trailing % makes LIKE a prefix match, so "ann" finds "anna" or "annie". SQLite's
        // LIKE ignores ASCII case by default, and only the first row returned is used.
        String[] whereClauseValues = {username + "%"};
        Cursor cursor = this.getWriteableDb(context).rawQuery("SELECT * FROM users_table WHERE username LIKE ?", whereClauseValues);
        // Returns null when nothing matches. The cursor is closed on both paths, because this
        // method does not hand it to the caller.
        if (cursor.moveToFirst()) {
            User user = new User(cursor);
            cursor.close();
            return user;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Reads the main user id saved in shared preferences and reports whether users_table has a row
     * for it, using getMainUser. It is false when that lookup returns null.
     */
    public Boolean checkIfMainUserExists(Context context) {
        int main_user_id = SharedPreferencesManager.getMainUserId(context);
        User user = this.getMainUser(main_user_id, context);
        if (user == null) {
            return false;
        } else {
            return true;
        }
    }

    public Cursor getPhotosForUser(int userId, Context context) {
        String queryString = QueryStringBuilder.queryStringFoUserPhotos(userId);
        return this.getCursorForQueryString(queryString, context);
    }


    public Cursor getTaskFeedCursor(int mainUserId, Context context) {
        String queryString = QueryStringBuilder.queryStringForTaskFeedCursor(mainUserId);
        return this.getCursorForQueryString(queryString, context);
    }

    public Cursor getTasksForCategory(int categoryId, Context context) {
        String queryString = QueryStringBuilder.queryStringForCategoryTasksCursor(categoryId);
        return this.getCursorForQueryString(queryString, context);
    }

    public Cursor getTasksForMainUser(int userId, Context context) {
        String queryString = QueryStringBuilder.queryStingForMainUserTasks(userId);
        return this.getCursorForQueryString(queryString, context);
    }

    public Cursor getCategories(Context context) {
        String queryString = QueryStringBuilder.queryStringForCategories();
        return this.getCursorForQueryString(queryString, context);
    }

    public Cursor getCategoriesWithoutHeader(Context context) {
        String queryString = QueryStringBuilder.queryStringForCategoriesWithoutHeader();
        return this.getCursorForQueryString(queryString, context);
    }


    /**
     * All the cursor getters above and below go through here. It runs the SQL with no bound
     * arguments on the shared database and returns the cursor unclosed, so the caller owns it and
     * must close it.
     */
    public Cursor getCursorForQueryString(String querryString, Context context) {
        SQLiteDatabase db = this.getWriteableDb(context);
        return db.rawQuery(querryString, null);
    }

    /**
     * isRecent is only passed on to QueryStringBuilder, which decides how it shapes the query.
     */
    public Cursor getPhotoCursorForTask(int taskId, Boolean isRecent, Context context) {
        String queryString = QueryStringBuilder.queryStringForPhotoCursorForTask(taskId, isRecent);
        return this.getCursorForQueryString(queryString, context);
    }

    public Cursor getPhotoCursorForCategory(int categoryId, Context context) {
        String queryString = QueryStringBuilder.queryStringForCategoryPhotos(categoryId);
        return this.getCursorForQueryString(queryString, context);
    }

    /**
     * Takes no session id; the query is built without one.
     */
    public Cursor getPhotosForSearchSession(Context context) {
        String queryString = QueryStringBuilder.queryStringForPhotosSearch();
        return this.getCursorForQueryString(queryString, context);
    }

    /**
     * Takes no session id either; the query is built without one.
     */
    public Cursor getTasksForSearchSession(Context context) {
        String queryString = QueryStringBuilder.queryStringForTasksSearch();
        return this.getCursorForQueryString(queryString, context);

    }


    public Cursor getMyActivityCursor(Context context) {
        String queryString = QueryStringBuilder.queryStringForMyActivityFeed();
        return this.getCursorForQueryString(queryString, context);
    }

    /**
     * Counts the rows that the id query returns and closes the cursor before answering. Any row at
     * all counts as the photo being there.
     */
    public Boolean checkIfPhotoExists(int photo_id, Context context) {
        String queryString = QueryStringBuilder.selectPhotoById(photo_id);
        Cursor cursor = this.getCursorForQueryString(queryString, context);
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        }
        return false;
    }


    // SAVE

    public void setUser(User user, Context context) {
        // Replaces the user's profile photos as a whole. All stored photos for this user id are
        // deleted first, then each photo in the user's list is stored as a userProfile photo, and
        // the user row is written last. When getPhotos is null the old photos are still deleted
        // and none are added.
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        db.execSQL(QueryStringBuilder.deleteAllUserPhotos(user.getId()));

        ContentValues cv = ContentValueTransformer.userToCV(user);
        if (user.getPhotos() != null) {
            for (Photo photo : user.getPhotos()) {
                // Links the photo back to this user before it is converted, so the photo row is
                // built from a photo that points at the user being saved.
                photo.setUser(user);
                ContentValues photoCV = ContentValueTransformer.photoToCV(photo, 0, PhotoTypes.userProfile);
                db.replace("photos_table", null, photoCV);
            }
        }
        db.replace("users_table", null, cv);

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Unlike setUser, nothing is deleted first and the user row is not written. replace swaps out
     * any photo row that clashes with a new one and adds the rest. The photos list must not be
     * null, since it is iterated directly.
     */
    public void setPhotosForUser(User user, ArrayList<Photo> photos, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        for (Photo photo : photos) {
            photo.setUser(user);
            ContentValues photoCV = ContentValueTransformer.photoToCV(photo, 0, PhotoTypes.userProfile);
            db.replace("photos_table", null, photoCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Page numbers start at 1. Only page 1 clears the category's photos, so later pages are added
     * on top of the rows from earlier pages.
     */
    public void setPhotosWithCategory(ArrayList<Photo> photos, int categoryId, int page, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        if (page == 1) {
            //if first page, remove all old photos from category out of database
            db.execSQL(QueryStringBuilder.delectPhotosForCategory(categoryId));
        }

        for (Photo photo : photos) {
            // Like captions are rebuilt without a main username, and the count left as it is, before
            // saving. They override the caption columns set by photoToCVWithCategory.
            PhotoCaptionStrings photoCaptionStrings = photo.updateLikeString(null, null);
            ContentValues photoCV = ContentValueTransformer.photoToCVWithCategory(photo, categoryId);
            photoCV.put("liked_by_string", photoCaptionStrings.standardString);
            photoCV.put("attributed_liked_by_string", photoCaptionStrings.attributedString);

            // Here task and user may be null, unlike in setPhotos, so a photo without them is
            // still stored. Only the parts it has are written.
            ContentValues taskCV = photo.getTask() != null ? ContentValueTransformer.taskToCV(photo.getTask(), 0) : null;
            ContentValues userCV = photo.getUser() != null ? ContentValueTransformer.userToCV(photo.getUser()) : null;

            // The photo's user and task rows, where it has them, are written in the same transaction
            // as the photo, so all three commit together. A stored task row is kept, so the tags a
            // DO list gave it (category, search session) are not wiped by a photo list loading at
            // the same time.
            if (userCV != null)
                db.replace("users_table", null, userCV);
            if (taskCV != null)
                db.insertWithOnConflict("tasks_table", null, taskCV, SQLiteDatabase.CONFLICT_IGNORE);
            // The photo row itself is always replaced, so its stored values follow the latest
            // load.
            db.replace("photos_table", null, photoCV);

        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * The delete is committed in its own transaction before setPhotos opens a second one. The two
     * steps therefore do not roll back together, and the new photos are written as mainFeed
     * photos.
     */
    public void setPhotosForMainFeedFirstPage(ArrayList<Photo> photos, int mainUserId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        db.execSQL(QueryStringBuilder.deleteMainPhotosFeedQueryString());

        db.setTransactionSuccessful();
        db.endTransaction();

        this.setPhotos(photos, mainUserId, PhotoTypes.mainFeed, context);
    }



    /**
     * For each photo it writes the user, then the task, then the photo, all with replace. Any
     * stored copy of that user or task is overwritten by the copy carried in the photo. Both must
     * be non-null, because their ContentValues are built without a check. main_user_id and
     * photoType go only into the photo row.
     */
    public void setPhotos(ArrayList<Photo> photos, int main_user_id, PhotoTypes photoType, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        for (Photo photo : photos) {

            ContentValues photoCV = ContentValueTransformer.photoToCV(photo, main_user_id, photoType);
            ContentValues taskCV = ContentValueTransformer.taskToCV(photo.getTask(), 0);
            ContentValues userCV = ContentValueTransformer.userToCV(photo.getUser());

            db.replace("users_table", null, userCV);
            db.replace("tasks_table", null, taskCV);
            db.replace("photos_table", null, photoCV);

        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Removes the task's links in the popular and recent link tables before the photos themselves.
     * All three deletes run in one transaction and commit together.
     */
    public void deletePhotosForTask(int taskId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        db.execSQL(QueryStringBuilder.deletePopularPhotosFromTaskPopular(taskId));
        db.execSQL(QueryStringBuilder.deleteRecentPhotosFromTaskRecent(taskId));
        db.execSQL(QueryStringBuilder.deletePhotosForTask(taskId));
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * popular decides which link table gets the row: task_photo_popular or task_photo_recent. It
     * is also stored as is_popular on the photo row. Nothing is deleted here, and clearing a
     * task's photos is done through deletePhotosForTask.
     */
    public void setPhotosForTask(ArrayList<Photo> photos, Boolean popular, int page, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        for (Photo photo : photos) {
            ContentValues photoCV = ContentValueTransformer.photoToCV(photo, 0, PhotoTypes.task);
            // ContentValues stores the Boolean, and SQLite keeps it as 1 or 0.
            photoCV.put("is_popular", popular);
            ContentValues taskCV = ContentValueTransformer.taskToCV(photo.getTask(), 0);
            ContentValues userCV = ContentValueTransformer.userToCV(photo.getUser());

            // The link row is written before the user, task and photo rows. All of them are in the
            // same transaction, so the order does not change what commits.
            if (popular) {
                ContentValues taskPhotoCV = ContentValueTransformer.taskPopularPhotos(photo, photo.getTask());
                db.replace("task_photo_popular", null, taskPhotoCV);

            } else {
                ContentValues taskPhotoCV = ContentValueTransformer.taskRecentPhotos(photo, photo.getTask());
                db.replace("task_photo_recent", null, taskPhotoCV);
            }


            db.replace("users_table", null, userCV);
            db.replace("tasks_table", null, taskCV);

            db.replace("photos_table", null, photoCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each photo row is tagged with the search id, so the session's photo query can find it. The
     * user row is replaced, but the task is only inserted if it is missing.
     */
    public void setPhotosForSearch(ArrayList<Photo> photos, int searchId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        for (Photo photo : photos) {
            ContentValues photo_cv = ContentValueTransformer.photoToCV(photo, 0, PhotoTypes.search);
            photo_cv.put("search_session_id", searchId);
            ContentValues taskCV = ContentValueTransformer.taskToCV(photo.getTask(), 0);
            ContentValues userCV = ContentValueTransformer.userToCV(photo.getUser());

            db.replace("users_table", null, userCV);
            // A stored task row is kept, so the DOs search tab's session tag is not wiped.
            db.insertWithOnConflict("tasks_table", null, taskCV, SQLiteDatabase.CONFLICT_IGNORE);

            db.replace("photos_table", null, photo_cv);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Stores, for each task, its category linked to the task, its user when it has one, and the
     * task tagged with the session id. The task row is replaced here, so a DOs search overwrites a
     * stored copy, while the photo search keeps it.
     */
    public void setTasksForSearch(ArrayList<Task> tasks, int serachSessionId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        for (Task task : tasks) {
            ContentValues taskCV = ContentValueTransformer.taskToCV(task, 0);

            taskCV.put("search_session_id", serachSessionId);
            // Runs for every task without a null check on getCategory, so each task must carry a
            // category.
            ContentValues categoryCv = ContentValueTransformer.categoryToCVWithTask(task.getCategory(), task);
            db.replace("categories_table", null, categoryCv);
            if (task.getUser() != null) {
                ContentValues userCV = ContentValueTransformer.userToCV(task.getUser());
                db.replace("users_table", null, userCV);
            }
            db.replace("tasks_table", null, taskCV);

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Each user row is replaced whole with the session id added, so earlier column values for that
     * user are overwritten by the search result.
     */
    public void setUsersForSearch(ArrayList<User> users, int serachSessionId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        for (User user : users) {
            ContentValues userCV = ContentValueTransformer.userToCV(user);
            userCV.put("search_session_id", serachSessionId);
            db.replace("users_table", null, userCV);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This is the only taskToCV call here that passes mainUserId; every other one passes 0. Each
     * task's user is written before the task and must not be null.
     */
    public void setTasksFromFeed(ArrayList<Task> tasks, int mainUserId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();


        for (Task task : tasks) {
            ContentValues taskCV = ContentValueTransformer.taskToCV(task, mainUserId);
            ContentValues userCV = ContentValueTransformer.userToCV(task.getUser());

            db.replace("users_table", null, userCV);
            db.replace("tasks_table", null, taskCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The rows an earlier search tagged with this session id are untagged before the id is stored.
     * The other ids' rows are kept: the search screen's tabs open their sessions (photos, DOs) at
     * the same time, and one tab's results may already be stored. Returns the id unchanged.
     */
    public int setSearchSession(int searchSessionId, Context context) {

        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        // The id is bound through ?, and the table names come from the fixed array. All three
        // updates and the session insert commit together.
        for (String table : new String[]{"photos_table", "tasks_table", "users_table"})
            db.execSQL("UPDATE " + table + " SET search_session_id = NULL WHERE search_session_id = ?", new Object[]{searchSessionId});

        ContentValues searchCV = new ContentValues();
        searchCV.put("id", searchSessionId);

        // replace adds the session row, or overwrites one with the same id.
        db.replace("search_session_table", null, searchCV);
        db.setTransactionSuccessful();
        db.endTransaction();
        return searchSessionId;
    }

    /**
     * Unlike setSearchSession, this covers every session. It empties the session table and then
     * runs QueryStringBuilder's statements for photos, users and tasks held in sessions, all in
     * one transaction.
     */
    public void destroySearchSession(Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        db.delete("search_session_table", null, null);
        db.execSQL(QueryStringBuilder.queryStringForRemovingPhotosFromSession());
        db.execSQL(QueryStringBuilder.queryStringForRemovingUsersFromSession());
        db.execSQL(QueryStringBuilder.queryStringForRemovingTasksFromSession());

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void destroyPhoto(Photo photo, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        // QueryStringBuilder builds the delete statement from the photo object.
        db.execSQL(QueryStringBuilder.deletePhoto(photo));

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Only task rows are written, through the main-user profile converter. The task's user is not
     * stored here, and earlier tasks are not removed.
     */
    public void setTasksForMainUser(ArrayList<Task> tasks, int mainUserId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        for (Task task : tasks) {
            ContentValues taskCV = ContentValueTransformer.taskToCVForMainUserProfile(task, mainUserId);
            db.replace("tasks_table", null, taskCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Only task rows are replaced, with the category id. Nothing is deleted first, so tasks stored
     * earlier for the category stay.
     */
    public void setTasksForCategory(ArrayList<Task> tasks, int categoryId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        for (Task task : tasks) {
            ContentValues taskCV = ContentValueTransformer.taskToCVWithCategory(task, categoryId);
            db.replace("tasks_table", null, taskCV);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Deletes every category, then inserts the blank and trending entries at index 0 and 1 of the
     * caller's own list before saving. The list passed in grows by two: a list of 5 categories
     * comes back holding 7, and 7 rows are saved with blank and trending first.
     */
    public void setCategories(ArrayList<Category> categories, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        db.execSQL(QueryStringBuilder.deleteAllCategories());

        categories.add(0, Category.BlankCategory());
        categories.add(1, Category.TrendingCategory());

        for (Category category : categories) {
            ContentValues cv = ContentValueTransformer.categoryToCV(category);
            db.replace("categories_table", null, cv);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Sets only following_them, and only on users that are already stored. update changes existing
     * rows and adds none, so a featured user with no row is skipped.
     */
    public void setFeaturedUsers(User[] users, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        for (User user : users) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user.getId());
            cv.put("following_them", user.getFollowingThem());
            String[] whereClauseValues = {Integer.toString(user.getId())};
            db.update("users_table", cv, "users_table.user_id = ?", whereClauseValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Empties the featured table and rebuilds it from the list. Each item's type decides which
     * entity is stored and which id column the featured row carries: user_id, photo_id or task_id.
     * A photo item also stores the photo's user and task.
     */
    public void setFeaturedItems(ArrayList<FeaturedItem> featuredItems, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        db.delete("featured_item_table", null, null);

        for (FeaturedItem featuredItem : featuredItems) {

            ContentValues featuredItemCV = new ContentValues();

            switch (featuredItem.getType()) {
                case user:
                    ContentValues userCV = ContentValueTransformer.userToCV(featuredItem.getUser());
                    db.replace("users_table", null, userCV);
                    featuredItemCV.put("user_id", featuredItem.getUser().getId());
                    break;
                case photo:
                    ContentValues photoCV = ContentValueTransformer.photoToCV(featuredItem.getPhoto(), 0, PhotoTypes.featured);
                    ContentValues userPhotoCV = ContentValueTransformer.userToCV(featuredItem.getPhoto().getUser());
                    ContentValues taskPhotoCV = ContentValueTransformer.taskToCV(featuredItem.getPhoto().getTask(), 0);
                    db.replace("users_table", null, userPhotoCV);
                    db.replace("photos_table", null, photoCV);
                    db.replace("tasks_table", null, taskPhotoCV);
                    featuredItemCV.put("photo_id", featuredItem.getPhoto().getId());
                    break;
                case task:
                    ContentValues taskCV = ContentValueTransformer.taskToCV(featuredItem.getTask(), 0);
                    db.replace("tasks_table", null, taskCV);
                    featuredItemCV.put("task_id", featuredItem.getTask().getId());
                    break;
            }

            // One featured row per item, holding the single id column that the switch set.
            db.replace("featured_item_table", null, featuredItemCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * For each event it stores the photos it reaches first: its own, its mention's comment's and
     * its comment's. Then it stores the task, user and comment when present, and the event row
     * last.
     */
    public void setEvents(ArrayList<Event> events, int page, int mainUserId, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();


        for (Event event : events) {

            //If event has a photo add it here
            if (event.getPhoto() != null) {
                ContentValues photoCV = ContentValueTransformer.photoToCV(event.getPhoto(), 0, PhotoTypes.myActivity);
                db.replace("photos_table", null, photoCV);
            }

            //a mention carries its comment, which may carry a photo
            if (event.getMention() != null && event.getMention().getComment() != null) {
                // Once the mention's comment becomes the event's comment, the comment steps below
                // also store that comment and its photo.
                event.setComment(event.getMention().getComment());
                if (event.getMention().getComment().getPhoto() != null) {
                    event.setPhoto(event.getMention().getComment().getPhoto());
                    ContentValues photoCV = ContentValueTransformer.photoToCV(event.getMention().getComment().getPhoto(), 0, PhotoTypes.myActivity);
                    db.replace("photos_table", null, photoCV);
                }
            }

            // This also covers a comment taken from a mention above. That photo is then written a
            // second time, and replace leaves one row for it.
            if (event.getComment() != null && event.getComment().getPhoto() != null) {
                Photo photo = event.getComment().getPhoto();
                event.setPhoto(photo);
                ContentValues photoCV = ContentValueTransformer.photoToCV(photo, 0, PhotoTypes.myActivity);
                db.replace("photos_table", null, photoCV);
            }
            if (event.getTask() != null) {
                ContentValues taskCV = ContentValueTransformer.taskToCV(event.getTask(), 0);
                db.replace("tasks_table", null, taskCV);
            }
            if (event.getUser() != null) {
                ContentValues userCV = ContentValueTransformer.userToCV(event.getUser());
                db.replace("users_table", null, userCV);
            }

            if (event.getComment() != null) {
                ContentValues commentCV = ContentValueTransformer.commentToCV(event.getComment());
                db.replace("comment_table", null, commentCV);
            }
            // The event row is written after the rows it points to. mainUserId goes only into this
            // row.
            ContentValues eventCV = ContentValueTransformer.eventToCV(event, mainUserId);
            db.replace("events_table", null, eventCV);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //UPDATE

    public void updateCommentCount(Photo photo, int addOrSubtract, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        ContentValues cv = new ContentValues();
        // The new count comes from the photo object, not the stored row. For example, a photo
        // holding 4 comments with addOrSubtract -1 stores 3. The object's own count is not changed
        // here.
        cv.put("comments_count", photo.getCommentsCount() + addOrSubtract);

        // Only comments_count changes; the other columns of the photo row stay as they are.
        db.update("photos_table", cv, "photo_id=" + photo.getId(), null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void unLikePhoto(Photo photo, String mainUsername, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        // For example, 3 likes become 2. updateLikeString takes the like off the object's count
        // itself, so only the liked flag is set on it here.
        Integer newLikeCount = photo.getLikesCount() - 1;
        photo.setLiked(0);
        final PhotoCaptionStrings photoCaptionStrings = photo.updateLikeString(false, mainUsername);

        ContentValues cv = new ContentValues();
        // The row gets the count worked out before updateLikeString ran, together with the
        // captions it returned. Only these four columns change.
        cv.put("liked", 0);
        cv.put("likes_count", newLikeCount);
        cv.put("liked_by_string", photoCaptionStrings.standardString);
        cv.put("attributed_liked_by_string", photoCaptionStrings.attributedString);

        db.update("photos_table", cv, "photo_id=" + photo.getId(), null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void likePhoto(Photo photo, String mainUsername, Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();
        // For example, 3 likes become 4. updateLikeString adds the like to the object's count
        // itself, so only the liked flag is set on it here.
        Integer newLikeCount = photo.getLikesCount() + 1;
        photo.setLiked(1);
        final PhotoCaptionStrings photoCaptionStrings = photo.updateLikeString(true, mainUsername);

        ContentValues cv = new ContentValues();
        // This mirrors unLikePhoto: the liked flag, the count worked out above and the rebuilt
        // captions are written to the one photo row.
        cv.put("liked", 1);
        cv.put("likes_count", newLikeCount);
        cv.put("liked_by_string", photoCaptionStrings.standardString);
        cv.put("attributed_liked_by_string", photoCaptionStrings.attributedString);

        db.update("photos_table", cv, "photo_id=" + photo.getId(), null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes the rows of the listed tables but keeps the tables themselves. It runs in one
     * transaction, so either all of them are emptied or none.
     */
    public void dropAllTables(Context context) {
        SQLiteDatabase db = getWriteableDb(context);
        db.beginTransaction();

        db.delete("photos_table", null, null);
        db.delete("users_table", null, null);
        db.delete("tasks_table", null, null);
        db.delete("events_table", null, null);
        db.delete("comment_table", null, null);
        db.delete("featured_item_table", null, null);
        db.delete("categories_table", null, null);
        db.delete("search_session_table", null, null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }


}
