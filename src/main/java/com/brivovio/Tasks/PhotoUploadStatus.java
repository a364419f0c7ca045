/*
 * Four states of a photo upload, from not started to failed.
 */
package com.brivovio.Tasks;

public enum  PhotoUploadStatus {
    notStarted,
    uploading,
    finished,
    failed
}
