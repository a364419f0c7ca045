/*
 * Builds JSON request bodies for comments, user lookups, user records with a password, photo
 * uploads and searches. Most helpers wrap one field in a fresh object. The user and photo bodies
 * instead start from a Gson serialization of the model, which is reparsed into an org.json object
 * and then extended. Each method logs a JSONException and returns null rather than throwing, so
 * callers must check for null.
 */
package com.brivovio.Utilities;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivovio.Models.Comment;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializer {

    /**
     * Produces {"comment":{"text":...}}, sending only the text nested under a comment key.
     */
    public static JSONObject serializeComment(Comment comment) {
        JSONObject postObj = new JSONObject();
        JSONObject commentObj = new JSONObject();
        try {
            commentObj.put("text", comment.getText());
            postObj.put("comment", commentObj);
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            postObj = null;
        }
        return postObj;
    }

    public static JSONObject serializeUsername(String username) {
        JSONObject searchObj = new JSONObject();
        try {
            searchObj.put("username", username);
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            searchObj = null;
        }
        return searchObj;
    }

    public static JSONObject serializeNameForSearch(String name) {
        JSONObject searchObj = new JSONObject();
        try {
            searchObj.put("query", name);
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            searchObj = null;
        }
        return searchObj;
    }

    /**
     * Returns null when userToJSON fails. Otherwise the same password is written to both password
     * and password_confirmation.
     */
    public static JSONObject userToJSONWithPassword(User user, String password) {
        JSONObject object;
        try {
            // A JSONSerializer instance is needed because userToJSON is an instance method, and
            // its UserExcludePhoto strategy is an inner class that requires an enclosing instance.
            object = new JSONSerializer().userToJSON(user);
            if (object != null) {
                object.put("password", password);
                object.put("password_confirmation", password);
                return object;
            }
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            object = null;
        }
        return object;
    }

    public JSONObject userToJSON(User user) {
        JSONObject object;
        try {
            // The Gson output is reparsed into a JSONObject so that callers can add keys with put.
            // The exclusion strategy keeps the user's photos field out of the body.
            Gson gson = new GsonBuilder().setExclusionStrategies(new UserExcludePhoto()).create();
            object = new JSONObject(gson.toJson(user));
        } catch (JSONException e) {
            Log.d("JSON EX", e.getLocalizedMessage());
            object = null;
        }
        return object;
    }

    /**
     * Wraps the Gson form of the photo under a photo key and always adds task_id. A caption
     * comment is attached only when the caption contains non-whitespace text.
     */
    public static JSONObject serializePhotoWithCaption(Photo photo, String caption, int task_id, int user_id) {
        JSONObject object;
        try {
            Gson gson = new Gson();
            String photoObjectString = gson.toJson(photo);
            object = new JSONObject();
            JSONObject photoObj = new JSONObject(photoObjectString);
            // A whitespace-only caption fails the trim check, so no comments_attributes key is
            // sent.
            if (caption != null && !caption.isEmpty() && !caption.trim().isEmpty()) {
                JSONArray captionArray = new JSONArray();
                JSONObject captionObj = new JSONObject();
                captionObj.put("text", caption);
                captionObj.put("caption", true);
                captionObj.put("user_id", user_id);
                captionObj.put("state", "active");
                // The array is attached before its element is added. The photo object holds the
                // same array instance, so the caption still ends up inside it.
                photoObj.put("comments_attributes", captionArray);
                captionArray.put(captionObj);
            }
            photoObj.put("task_id", task_id);
            object.put("photo", photoObj);
        } catch (JSONException e) {
            Log.d("JSON EX", e.getLocalizedMessage());
            object = null;
        }
        return object;
    }

    public static JSONObject serializePhotoSearch(String searchTerm) {
        JSONObject searchObj = new JSONObject();
        try {
            searchObj.put("query", searchTerm);
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            searchObj = null;
        }
        return searchObj;
    }

    /**
     * Unlike the other helpers, this returns the JSON text itself, holding only description and
     * state.
     */
    public static String serializeTask(Task task) {
        JSONObject taskObj = new JSONObject();
        String taskJSONString;
        try {
            taskObj.put("description", task.getDescription());
            taskObj.put("state", task.getState());
            taskJSONString = taskObj.toString();
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            taskJSONString = null;
        }
        return taskJSONString;
    }

    public static JSONObject serializeTaskSearch(String searchTerm) {
        JSONObject searchObj = new JSONObject();
        try {
            searchObj.put("query", searchTerm);
        } catch (JSONException e) {
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
            searchObj = null;
        }
        return searchObj;
    }

    /**
     * Skips only a field named photos that is declared on User. A photos field declared in any
     * other class is still serialized.
     */
    public class UserExcludePhoto implements ExclusionStrategy {
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        public boolean shouldSkipField(FieldAttributes f) {
            return ( (f.getDeclaringClass() == User.class && f.getName().equals("photos")) );
        }
    }

}
