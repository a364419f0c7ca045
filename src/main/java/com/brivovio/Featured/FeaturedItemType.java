/*
 * The kinds an entry in the featured list can be.
 */
package com.brivovio.Featured;

public enum  FeaturedItemType {
    user,
    photo,
    task
}
