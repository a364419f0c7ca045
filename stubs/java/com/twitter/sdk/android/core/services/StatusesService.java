// Stand-in for the Twitter Kit service of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records status updates in posted instead of sending them; callbacks come on the main looper. */
public class StatusesService {

    /** Text of every status posted, in order. */
    public static final List<String> posted = new CopyOnWriteArrayList<>();

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, final Callback<Tweet> cb) {
        final Tweet tweet;
        if (session != null) {
            posted.add(status);
            tweet = new Tweet(posted.size(), status);
        } else {
            tweet = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tweet != null) {
                    cb.success(new Result<>(tweet));
                } else {
                    cb.failure(new TwitterException("No session"));
                }
            }
        });
    }
}
