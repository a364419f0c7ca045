/*
 * Callback receiving upload progress as a float percentage value.
 */
package com.brivovio.Tasks;

public interface PhotoUploadListener {
    public void progressDidUpdate(float progressPercentage);
}
