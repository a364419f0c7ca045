package com.brivovio.APIManager;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivovio.Comments.CommentListResponse;
import com.brivovio.Models.Category;
import com.brivovio.Models.CategoryApiResponse;
import com.brivovio.Models.Comment;
import com.brivovio.Models.Event;
import com.brivovio.Models.EventApiResponse;
import com.brivovio.Models.FeaturedApiResponse;
import com.brivovio.Models.FeaturedDiscoverResponse;
import com.brivovio.Models.Pagination;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoListResponse;
import com.brivovio.Models.Task;
import com.brivovio.Models.TaskApiResponse;
import com.brivovio.Models.User;
import com.brivovio.Models.UserListApiResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle all things converting a json string to an object
 */
public class JSONTransformer {
    /**
     * Holds no state, and each method builds its own Gson, so one instance can serve many calls.
     */
    public JSONTransformer() {
    }

    /**
     * Takes a json string and creates a user item
     *
     * @param userJSONString The jsonstring containing the key "user"
     * @return The generated user object
     */
    public User userFromJSONString(String userJSONString) {

        try {
            // getString returns a nested object or array as JSON text, which Gson then parses.
            // Gson syntax errors are unchecked and are not caught here.
            JSONObject userObj = new JSONObject(userJSONString);
            // Returns null when "user" is absent or JSON null, or when the input is not a JSON
            // object.
            if (!userObj.isNull("user"))
                return new Gson().fromJson(userObj.getString("user"), User.class);
        } catch (JSONException e) {
            Log.d("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Used for onboarding featured content
     * @param jsonString the json string containing the users being converted
     * @return an array of featured userse
     */
    public User[] featuredUsersFromJSON(String jsonString) throws UnTransformableJsonException {
        // Unlike the other methods, malformed JSON throws UnTransformableJsonException here, but a
        // missing "users" key still returns null.
        try {
            JSONObject responseObj = new JSONObject(jsonString);

            if (!responseObj.isNull("users")) {
                // The exclusion skips Task.publishedAtUnix, so nested tasks keep that field at its
                // default.
                Gson gson = new GsonBuilder().setExclusionStrategies(new TaskUnixExclusion()).create();
                return gson.fromJson(responseObj.getString("users"), User[].class);
            }
        } catch (JSONException ex) {
            Log.e("JSON EXCEPTION", ex.getLocalizedMessage());
            throw new UnTransformableJsonException("Could not transform JSON");
        }

        return null;
    }

    /**
     * Uses a json string to create a UserListApiResponse. Basically the UserListApiResponse contains
     * the pagination data along with the users array or other user item based arrays that maybe returend
     * @param jsonString the json string containing the users array and the pagination metadata
     * @return the UserListApiResponse generated from the jsonString data
     */
    public UserListApiResponse userListFromJSONString(String jsonString) throws UnTransformableJsonException {
        try {
            JSONObject responseObj = new JSONObject(jsonString);
            if (!responseObj.isNull("users")) {
                Gson gson = new GsonBuilder().setExclusionStrategies(new TaskUnixExclusion()).create();
                User[] usersArray = gson.fromJson(responseObj.getString("users"), User[].class);
                // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can
                // grow or shrink.
                ArrayList<User> usersList = new ArrayList<>(Arrays.asList(usersArray));
                // "meta" is required here: without it getJSONObject throws and the whole call
                // fails. A missing "pagination" inside it only gives null pagination.
                Pagination pagination = getPaginationInfo(responseObj.getJSONObject("meta"));

                return new UserListApiResponse(usersList, pagination);
            }
        } catch (JSONException ex) {
            Log.e("JSON EXCEPTION", ex.getLocalizedMessage());
            throw new UnTransformableJsonException("Could not transform JSON");
        }

        return null;
    }

    /**
     * Static method to create a users array from a string
     * @param usersJSONString the string containing the user array data
     * @return an array of users from the json string data
     */
    public static User[] usersArrayFromJSONString(String usersJSONString) {
        // Static so it can be used without an instance. This Gson has no exclusion strategy,
        // unlike featuredUsersFromJSON.
        try {
            JSONObject responseObj = new JSONObject(usersJSONString);

            if (!responseObj.isNull("users")) {
                return new Gson().fromJson(responseObj.getString("users"), User[].class);
            }
        } catch (JSONException e) {
            Log.e("JSON EXCEPTION", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Static method to create a tasks array from a string
     * @param tasksJSONString the string containing the tasks array data
     * @return an array of tasks from the json string data
     */
    public static Task[] tasksArrayFromJSONString(String tasksJSONString) {
        // Static like usersArrayFromJSONString. Returns null when "tasks" is absent or the input
        // is not a JSON object.
        try {
            JSONObject responseObj = new JSONObject(tasksJSONString);

            if (!responseObj.isNull("tasks")) {
                return new Gson().fromJson(responseObj.getString("tasks"), Task[].class);
            }
        } catch (JSONException e) {
            Log.e("JSON EXCEPTION", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method is for creating a Featured API response for the featured content walkthrough
     * @param featuredGroupJSONString The json string containing the feature group data
     * @return the featuredApiResponse containing the groups for the onboarding screens
     */
    public FeaturedApiResponse getFeaturedContentFromWalkthrough(String featuredGroupJSONString) {
        try {
            JSONObject responseObj = new JSONObject(featuredGroupJSONString);
            FeaturedApiResponse featuredApiResponse = new FeaturedApiResponse();
            // Without "feature_group" an empty response with null arrays is returned, not null.
            if (!responseObj.isNull("feature_group")) {
                String featuredString = responseObj.getString("feature_group");
                // Both arrays are read from the same feature_group text, and a missing key gives
                // null for that array only.
                featuredApiResponse.featuredUsers = usersArrayFromJSONString(featuredString);
                featuredApiResponse.featuredTasks = tasksArrayFromJSONString(featuredString);
            }
            return featuredApiResponse;
        } catch (JSONException ex) {
            Log.e("JSON EXCEPTION", ex.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses gson to create the task object from it's string
     * @param taskJSONString the json string containing the key "task"
     * @return task item from the jsonstring
     */
    public Task taskFromJSONString(String taskJSONString) {
        try {
            // "task" is required; without it JSONException is caught and null is returned.
            JSONObject responseObj = new JSONObject(taskJSONString);

            Gson gson = new GsonBuilder().setExclusionStrategies(new TaskUnixExclusion()).create();
            return new Gson().fromJson(responseObj.getString("task"), Task.class);
        } catch (JSONException e) {
            Log.e("JSON EXCEPTION", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses gson to create a TaskApiResponse from a string. This is used for whenever
     * a Tasks data is returned with it's paged data.
     * @param tasksJSONString The json string containing the tasks data to be converted
     * @return A TaskApiResponse containing the tasks array and the pagination data
     */
    public TaskApiResponse taskApiResponseFromJSONString(String tasksJSONString) {
        try {
            JSONObject responseObject = new JSONObject(tasksJSONString);

            if (!responseObject.isNull("tasks")) {
                Task[] tasksArray = new Gson().fromJson(responseObject.getString("tasks"), Task[].class);
                TaskApiResponse taskApiResponse = new TaskApiResponse();
                // The raw ArrayList takes its element type from tasksArray.
                taskApiResponse.mTasks = new ArrayList(Arrays.asList(tasksArray));

                // Here "meta" and "total" are optional. In the user, comment, event and category
                // lists a missing "meta" makes the whole call fail.
                if (!responseObject.isNull("meta")) {
                    JSONObject metaObject = responseObject.getJSONObject("meta");
                    taskApiResponse.setmPagination(getPaginationInfo(metaObject));
                    if (!metaObject.isNull("total")) {
                        taskApiResponse.setTotalResults(metaObject.getInt("total"));
                    }
                }
                return taskApiResponse;
            }
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses the gson library to create a PhotoListResponse containing an array of photos and
     * pagination data.
     * @param photosJSONString the string containing the photos data, including the photos array and pagination data
     * @return the PhotoListResponse containing the photo data from photosJSONString
     */
    public PhotoListResponse photosWithPaginationFromJSONString(String photosJSONString) {
        // Gets paged photos obj from json obj
        try {
            JSONObject responseObject = new JSONObject(photosJSONString);
            // has() is also true for a JSON null value; getJSONArray then throws and null is
            // returned.
            if (responseObject.has("photos")) {
                ArrayList<Photo> photosList = new ArrayList<>();
                JSONArray photosJSONArray = responseObject.getJSONArray("photos");
                Gson gson = new GsonBuilder().setExclusionStrategies(new TaskUnixExclusion()).create();
                // Each photo is parsed separately so its raw "published_at" string can be copied
                // over. One photo without that key makes the whole list return null.
                for (int i = 0; i < photosJSONArray.length(); i++) {
                    Photo photo = gson.fromJson(photosJSONArray.getJSONObject(i).toString(), Photo.class);
                    photo.setPublishedAtString(photosJSONArray.getJSONObject(i).getString("published_at"));
                    photosList.add(photo);
                }
                PhotoListResponse photoListResponse = new PhotoListResponse();
                photoListResponse.setPhotos(photosList);

                if (!responseObject.isNull("meta")) {
                    JSONObject metaObject = responseObject.getJSONObject("meta");
                    photoListResponse.setmPagination(getPaginationInfo(metaObject));
                    if (!metaObject.isNull("total"))
                        photoListResponse.setTotalResults(metaObject.getInt("total"));
                }

                return photoListResponse;
            }
        } catch (JSONException exc) {
            Log.d("JSON EXCEPTION", exc.getLocalizedMessage());
        }
        return null;
    }

    /**
     * This method creates a photo item from it's json string data
     * @param photoJSONString the json string data containing the photo item
     * @return a Photo item that is generated from the photoJSONString
     */
    public Photo photoFromJSONString(String photoJSONString) {
        Photo photo = null;
        try {
            JSONObject responseObject = new JSONObject(photoJSONString);
            // Returns null when "photo" is missing or the input is malformed.
            if (responseObject.has("photo")) {
                photo = new Gson().fromJson(responseObject.getString("photo"), Photo.class);
            }
        } catch (JSONException exc) {
            Log.d("JSON EXCEPTION", exc.getLocalizedMessage());
        }
        return photo;
    }

    /**
     * This method takes a json string and creates the CommentListResponse and returns it
     * @param commentsJSONString the json string containing the comment list data
     * @return the CommentListResponse that is generated from the commentsJSONString
     */
    public CommentListResponse commentsWithPaginationFromJSONString(String commentsJSONString) {
        try {
            JSONObject responseObj = new JSONObject(commentsJSONString);
            if (!responseObj.isNull("comments")) {
                Comment[] commentsArray = new Gson().fromJson(responseObj.getString("comments"), Comment[].class);
                ArrayList<Comment> commentList = new ArrayList<>(Arrays.asList(commentsArray));
                // "meta" is required; without it the whole list is discarded and null is returned.
                Pagination pagination = getPaginationInfo(responseObj.getJSONObject("meta"));
                return new CommentListResponse(commentList, pagination);
            }
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses gson to convert the commentJSONString into a Comment item
     * @param commentJSONString the json string containing the comment data
     * @return The Comment item created from commentJSONString data
     */
    public Comment commentFromJSON(String commentJSONString) {
        try {
            JSONObject responseObj = new JSONObject(commentJSONString);
            if (!responseObj.isNull("comment")) {
                return new Gson().fromJson(responseObj.getString("comment"), Comment.class);
            }
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This creates an event from it's JSON string
     * @param eventJSONString the json string containing the event data
     * @return Event item created from eventJSONString
     */
    public Event eventFromJSONString(String eventJSONString) {
        try {
            JSONObject responseObj = new JSONObject(eventJSONString);
            if (!responseObj.isNull("event")) {
                return new Gson().fromJson(responseObj.getString("event"), Event.class);
            }
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses gson to create an EventApiResponse containing an events array & meta data, it
     * then returns the created object
     * @param eventsJSONString the JSON string containing the event array and the pagination metadata
     * @return the EventApiResponse generated from the eventsJSONString data
     */
    public EventApiResponse eventsWithPaginationFromJSONString(String eventsJSONString) {
        try {
            JSONObject responseObj = new JSONObject(eventsJSONString);
            if (!responseObj.isNull("events")) {
                Event[] eventsArray = new Gson().fromJson(responseObj.getString("events"), Event[].class);
                ArrayList<Event> eventList = new ArrayList<>(Arrays.asList(eventsArray));
                Pagination pagination = getPaginationInfo(responseObj.getJSONObject("meta"));
                return new EventApiResponse(eventList, pagination);
            }
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This method uses the gson library to build a CategoryApiResponse containing the categories array
     * and the pagination metadata
     * @param categoriesString The string containing the data to be serialized into a Category object
     * @return the CategoryApiResponse generated from the categoriesString data
     */
    public CategoryApiResponse categoriesFromJSONString(String categoriesString) {
        try {
            JSONObject responseObj = new JSONObject(categoriesString);
            if (!responseObj.isNull("categories")) {
                Category[] categories = new Gson().fromJson(responseObj.getString("categories"), Category[].class);
                // "meta" is required here as well, so a response without it returns null.
                Pagination pagination = getPaginationInfo(responseObj.getJSONObject("meta"));
                ArrayList<Category> categoryList = new ArrayList<>(Arrays.asList(categories));
                return new CategoryApiResponse(categoryList, pagination);
            }
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * This method gets the featured content for the discover page
     * @param featuredJSONString the string containing the featured tasks, users, and photos
     * @return the FeaturedDiscoverResponse built using gson from the featuredJSONString
     */
    public FeaturedDiscoverResponse featuredDiscoverFromJSONString(String featuredJSONString) {
        try {
            JSONObject responseObj = new JSONObject(featuredJSONString);
            // "feature_group" and its "tasks", "users" and "photos" keys are all required; if any
            // is missing the whole result is null.
            JSONObject featureGroupObj = responseObj.getJSONObject("feature_group");
            Gson gson = new GsonBuilder().setExclusionStrategies(new TaskUnixExclusion()).create();
            Task[] featuredTasks = gson.fromJson(featureGroupObj.getString("tasks"), Task[].class);
            User[] featuredUsers = gson.fromJson(featureGroupObj.getString("users"), User[].class);
            Photo[] featuredPhotos = gson.fromJson(featureGroupObj.getString("photos"), Photo[].class);
            return new FeaturedDiscoverResponse(featuredUsers, featuredPhotos, featuredTasks);
        } catch (JSONException e) {
            Log.e("JSON ERROR", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * This private method creates a Pagination object from it's JSON data
     * @param metaObj    the json data which should contain pagination data with a pagination key
     * @return the Pagination object built from metaObj
     */
    private Pagination getPaginationInfo(JSONObject metaObj) {
        // A missing "pagination" gives null here instead of failing the caller's parse.
        try {
            JSONObject paginationObject = metaObj.getJSONObject("pagination");
            return new Gson().fromJson(paginationObject.toString(), Pagination.class);
        } catch (JSONException exc) {
            Log.e("JSON EXCEPTION", exc.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Excludes the publishedAtUnix field from the Task object
     */
    private class TaskUnixExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matches only the field declared on Task itself; fields with the same name on other
            // classes are still parsed.
            return (f.getDeclaringClass() == Task.class && f.getName().equals("publishedAtUnix"));
        }
    }

    /**
     * Excludes the createdAtUnix field from the Event object
     */
    private class EventExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Same pattern as TaskUnixExclusion, limited to the field declared on Event.
            return (f.getDeclaringClass() == Event.class && f.getName().equals("createdAtUnix"));
        }
    }

    /**
     * Excludes the publishedAtUnix field from the Comment object
     */
    private class CommentExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Same pattern, limited to the field declared on Comment.
            return (f.getDeclaringClass() == Comment.class && f.getName().equals("publishedAtUnix"));
        }
    }

}
