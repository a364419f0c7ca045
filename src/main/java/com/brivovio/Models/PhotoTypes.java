/*
 * Kinds of photo list: profile, main feed, activity, task, category, search, featured.
 */
package com.brivovio.Models;

public enum PhotoTypes {
    userProfile,
    mainFeed,
    myActivity,
    task,
    category,
    search,
    featured,
}
