/*
 * Row kinds of the discover endless list, one per DiscoverEndlessScrollObj payload, plus loading.
 */
package com.brivovio.Models;

public enum DiscoverEndlessScrollType {
    dod,
    trending,
    tasks,
    user,
    featuredPhoto,
    recentPhotos,
    loading
}
