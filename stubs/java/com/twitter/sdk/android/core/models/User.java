// Stand-in for the Twitter Kit model of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String screenName;
    public final String name;
    public final String location;
    public final String profileImageUrlHttps;
    public final String profileBackgroundImageUrlHttps;

    public User(long id, String screenName, String name, String location,
                String profileImageUrlHttps, String profileBackgroundImageUrlHttps) {
        this.id = id;
        this.screenName = screenName;
        this.name = name;
        this.location = location;
        this.profileImageUrlHttps = profileImageUrlHttps;
        this.profileBackgroundImageUrlHttps = profileBackgroundImageUrlHttps;
    }
}
