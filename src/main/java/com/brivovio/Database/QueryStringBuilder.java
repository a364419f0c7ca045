/*
 * Builds the raw SQL strings that read from and prune the local cache tables, returning text for a
 * caller to execute. Ids are concatenated straight into each statement. Photo rows are narrowed by
 * photo_type, using the quoted name() of a PhotoTypes constant, because one photo can be stored
 * once per feed type. Search results are rows tagged with a session id from AppConstants, and the
 * three UPDATE builders clear those tags. Most selects use SELECT * across joins, so same-named
 * columns such as user_id and task_id appear more than once in a result row.
 */
package com.brivovio.Database;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoTypes;

public class QueryStringBuilder {

    /**
     * The inner join leaves out tasks whose author row is not cached; newest published tasks come
     * first.
     */
    public static String queryStringForTaskFeedCursor(int mainUserId) {
        return "SELECT * FROM tasks_table JOIN users_table"
                + " ON users_table.user_id = tasks_table.user_id"
                + " WHERE tasks_table.main_user_id = " + mainUserId
                + " ORDER BY task_published_at_unix DESC";
    }

    public static String queryStringForCategoryTasksCursor(int categoryId) {

        return "SELECT * FROM tasks_table WHERE tasks_table.category_id = "
                + categoryId + " ORDER BY task_published_at_unix DESC";
    }

    /**
     * Filters on the task author's user_id, not on main_user_id as the task feed does.
     */
    public static String queryStingForMainUserTasks(int mainUserId) {
        return "SELECT * FROM tasks_table WHERE tasks_table.user_id = " + mainUserId
                + " ORDER BY task_published_at_unix DESC";
    }

    /**
     * The inner joins drop photos whose task or user row is missing, and only mainFeed copies are
     * read, so a photo also stored for a task or profile is not listed twice.
     */
    public static String queryStringForPhotoFeedCursor(int mainUserId) {
        return "SELECT * FROM photos_table JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " WHERE photos_table.main_user_id = " + mainUserId
                + " AND photos_table.photo_type = '" + PhotoTypes.mainFeed.name() + "'"
                + " ORDER BY photo_published_at_unix DESC";
    }

    /**
     * Clears only the mainFeed copies; rows of other photo types with the same ids stay cached.
     */
    public static String deleteMainPhotosFeedQueryString() {
        return "DELETE FROM photos_table"
                + " WHERE photos_table.photo_type = '" + PhotoTypes.mainFeed.name() + "'";
    }

    /**
     * The LEFT JOINs keep the photo even when its task or user is not cached, filling those
     * columns with NULL. Only the myActivity copy matches, so a photo cached under other types
     * alone yields no row.
     */
    public static String selectPhotoById(int photoId) {
        return "SELECT * FROM photos_table LEFT JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " LEFT JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " WHERE photos_table.photo_id = " + photoId
                + " AND photos_table.photo_type = '" + PhotoTypes.myActivity.name() + "'";
    }

    /**
     * Starts from the link table for the chosen list and joins the task, photo and author. Recent
     * photos sort newest published first, while popular ones sort by photo_inserted_time
     * ascending, so they keep the order in which they were written. A null isRecent throws
     * NullPointerException when it is unboxed.
     */
    public static String queryStringForPhotoCursorForTask(int taskId, Boolean isRecent) {
        if (isRecent) {
            return "SELECT * FROM task_photo_recent JOIN tasks_table ON"
                    + " tasks_table.task_id = task_photo_recent.task_photo_recent_task_id"
                    + " JOIN photos_table ON photos_table.photo_id = task_photo_recent.task_photo_recent_photo_id"
                    + " JOIN users_table ON users_table.user_id = photos_table.user_id"
                    + " WHERE task_photo_recent.task_photo_recent_task_id = " + taskId
                    + " AND photos_table.photo_type = '" + PhotoTypes.task.name() + "'"
                    + " ORDER BY photo_published_at_unix DESC";
        } else { // Popular Photos
            return "SELECT * FROM task_photo_popular JOIN tasks_table ON"
                    + " tasks_table.task_id = task_photo_popular.task_photo_popular_task_id"
                    + " JOIN photos_table ON photos_table.photo_id = task_photo_popular.task_photo_popular_photo_id"
                    + " JOIN users_table ON users_table.user_id = photos_table.user_id"
                    + " WHERE task_photo_popular.task_photo_popular_task_id = " + taskId
                    + " AND photos_table.photo_type = '" + PhotoTypes.task.name() + "'"
                    + " ORDER BY photo_inserted_time ASC";
        }

    }

    public static String queryStringForFeaturedPhotos() {
        return "SELECT * FROM photos_table JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " WHERE photos_table.photo_type = '" + PhotoTypes.featured.name() + "'"
                + " ORDER BY photo_published_at_unix DESC";
    }

    /**
     * Has no photo_type filter, so a photo stored under two types with this category id comes back
     * twice.
     */
    public static String queryStringForCategoryPhotos(int categoryId) {

        return "SELECT * FROM photos_table LEFT JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " LEFT JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " WHERE photos_table.category_id = " + categoryId +
                " ORDER BY photo_published_at_unix DESC";
    }

    /**
     * Returns tasks tagged with the task search session in the order they were inserted;
     * categories attach through category_task_id, leaving NULLs for tasks without one.
     */
    public static String queryStringForTasksSearch() {
        return "SELECT * FROM tasks_table LEFT JOIN users_table"
                + " ON users_table.user_id = tasks_table.user_id"
                + " LEFT JOIN categories_table ON categories_table.category_task_id = tasks_table.task_id"
                + " WHERE tasks_table.search_session_id = " + AppConstants.SEARCH_TASK_SESSION_ID
                + " ORDER BY task_inserted_time ASC";
    }

    public static String queryStringForPhotosSearch() {
        return "SELECT * FROM photos_table LEFT JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " LEFT JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " WHERE photos_table.search_session_id = " + AppConstants.SEARCH_PHOTO_SESSION_ID
                + " ORDER BY photo_inserted_time ASC";
    }

    /**
     * Returns only users tagged with the user search session, oldest inserted first.
     */
    public static String userSearchQueryString() {
        return "SELECT * FROM users_table WHERE users_table.search_session_id"
                + " = " + AppConstants.SEARCH_USER_SESSION_ID + " ORDER BY user_inserted_time ASC";
    }

    /**
     * The photo_type test sits in the ON clause rather than WHERE, so events with no matching
     * myActivity photo still appear with NULL photo columns; in WHERE it would drop them.
     * users_table is an inner join, so events whose user is not cached are omitted.
     */
    public static String queryStringForMyActivityFeed() {
        return "SELECT * FROM events_table LEFT JOIN tasks_table ON tasks_table.task_id = events_table.task_id"
                + " LEFT JOIN photos_table ON photos_table.photo_id = events_table.photo_id"
                + " AND photos_table.photo_type = '" + PhotoTypes.myActivity.name() + "'"
                + " LEFT JOIN comment_table ON comment_table.comment_id = events_table.comment_id"
                + " JOIN users_table ON users_table.user_id = events_table.user_id"
                + " ORDER BY created_at_unix DESC";
    }

    /**
     * Leaves out the trending category and orders the rest by position.
     */
    public static String queryStringForCategories() {
        return "SELECT * FROM categories_table WHERE categories_table.category_id" +
                " != " + AppConstants.TRENDING_CATEGORY_ID + " ORDER BY position ASC";
    }

    /**
     * Also drops rows at position -1, which the previous query keeps.
     */
    public static String queryStringForCategoriesWithoutHeader() {
        return "SELECT * FROM categories_table WHERE categories_table.category_id" +
                " != " + AppConstants.TRENDING_CATEGORY_ID + " AND categories_table.position != -1"
                + " ORDER BY position ASC";
    }

    public static String queryStringFoUserPhotos(int userId) {
        return "SELECT * FROM photos_table WHERE photos_table.user_id = " + userId +
                " AND photos_table.photo_type = '" + PhotoTypes.userProfile.name() + "'"
                + " ORDER BY photo_published_at_unix DESC";
    }

    /**
     * LIKE with % on both sides matches anywhere in the name, so "ann" finds "joanna". A null
     * username is concatenated as the text null, giving the pattern '%null%'.
     */
    public static String userForUsernameQueryString(String username) {
        // quotes in the user input are doubled so they stay inside the string literal
        String escapedUsername = username == null ? null : username.replace("'", "''");
        return "SELECT * FROM users_table WHERE users_table.username like "
                + "'%" + escapedUsername + "%'";
    }

    /**
     * Clears only the userProfile copies of this user's photos.
     */
    public static String deleteAllUserPhotos(int userId) {
        return "DELETE FROM photos_table" +
                " WHERE photos_table.user_id = " + userId
                + " AND photos_table.photo_type = '" + PhotoTypes.userProfile.name() + "'";
    }

    /**
     * Matches on photo_id alone, so every stored copy of the photo is removed, whatever its
     * photo_type.
     */
    public static String deletePhoto(Photo photo) {
        return " DELETE FROM photos_table WHERE photo_id = " + photo.getId();
    }

    public static String queryStringForUserPhotosWithRelations(int userId) {
        return "SELECT * FROM photos_table LEFT JOIN tasks_table ON tasks_table.task_id = photos_table.task_id"
                + " LEFT JOIN users_table ON users_table.user_id = photos_table.user_id"
                + " WHERE photos_table.user_id = " + userId
                + " AND photos_table.photo_type = '" + PhotoTypes.userProfile.name() + "'"
                + " ORDER BY photo_published_at_unix DESC";
    }

    /**
     * Untags rather than deletes: the rows stay cached for other feeds but no longer match the
     * search select; the two builders below do the same for users and tasks.
     */
    public static String queryStringForRemovingPhotosFromSession(){
        return " UPDATE photos_table SET search_session_id = NULL" +
                " WHERE search_session_id = " + AppConstants.SEARCH_PHOTO_SESSION_ID;
    }

    public static String queryStringForRemovingUsersFromSession(){
        return " UPDATE users_table SET search_session_id = NULL" +
                " WHERE search_session_id = " + AppConstants.SEARCH_USER_SESSION_ID;
    }

    public static String queryStringForRemovingTasksFromSession(){
        return " UPDATE tasks_table SET search_session_id = NULL" +
                " WHERE search_session_id = " + AppConstants.SEARCH_TASK_SESSION_ID;
    }

    /**
     * Has no photo_type filter, so one row comes back per stored type of this photo.
     */
    public static String singlePhotoQueryString(int photoId){
        return "SELECT * FROM photos_table WHERE " +
                "photos_table.photo_id = " + photoId;
    }

    /**
     * Removes only the task-typed copies; the link rows in task_photo_recent and
     * task_photo_popular are left for the two builders below.
     */
    public static String deletePhotosForTask(int taskId){
        return "DELETE FROM photos_table WHERE " +
                "photos_table.task_id = " + taskId
                + " AND photos_table.photo_type = '" + PhotoTypes.task.name() + "'";
    }

    /**
     * Removes only the link rows; the photo rows themselves stay in photos_table.
     */
    public static String deleteRecentPhotosFromTaskRecent(int taskId) {
        return "DELETE FROM task_photo_recent WHERE " +
                "task_photo_recent.task_photo_recent_task_id = " + taskId;
    }
    
    public static String deletePopularPhotosFromTaskPopular(int taskId) {
        return "DELETE FROM task_photo_popular WHERE " +
                "task_photo_popular.task_photo_popular_task_id = " + taskId;
    }

    public static String deleteAllCategories() {
        return "DELETE FROM categories_table";
    }

    /**
     * Deletes every photo carrying this category id, of any photo_type.
     */
    public static String delectPhotosForCategory(int categoryId){
        return "DELETE FROM photos_table WHERE " +
                "photos_table.category_id = " + categoryId;
    }
}
