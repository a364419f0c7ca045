// Stand-in for the Twitter Kit model of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
