/*
 * Names the four kinds of source a photo listing can come from.
 */
package com.brivovio.PhotoListing;

public enum ListSourceTypeEnum {
    category, trending, userProfile, search
}
