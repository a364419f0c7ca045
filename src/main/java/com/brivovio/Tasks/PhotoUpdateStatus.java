/*
 * Four states a photo update moves through, ending in failure.
 */
package com.brivovio.Tasks;

public enum  PhotoUpdateStatus {
    notStarted,
    uploaded,
    published,
    failed
}
