// Stand-in for the Facebook SDK 4 class of this name, written for this project; not the vendor's code.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers two Graph calls without any network: "me" with the asked fields of the account signed
 * in on this device (LoginManager.setDeviceAccount), and POST "/me/feed", which is recorded in
 * postedFeed. Callbacks come back on the main looper.
 */
public class GraphRequest {

    /** Parameters (message, link) of every feed post, in order. */
    public static final List<Bundle> postedFeed = new CopyOnWriteArrayList<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        JSONObject account = LoginManager.getDeviceAccount();
        if (accessToken == null || account == null) {
            return new GraphResponse(null, new FacebookException("No signed-in account"));
        }
        try {
            if (httpMethod == HttpMethod.POST && "/me/feed".equals(graphPath)) {
                postedFeed.add(new Bundle(parameters));
                return new GraphResponse(new JSONObject().put("id", accessToken.getUserId() + "_" + postedFeed.size()), null);
            }
            if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
                // "picture.type(large)" asks for the field "picture"; id always comes back.
                String[] fields = ("id," + parameters.getString("fields", "")).split(",");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].split("[.{]")[0].trim();
                }
                return new GraphResponse(new JSONObject(account, fields), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookException("Unsupported request " + httpMethod + " " + graphPath));
    }
}
