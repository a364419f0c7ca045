/*
 * Declares a single no-argument callback, responseReceived, for implementers to be notified
 * through.
 */
package com.brivovio.Discover.EndlessScroll;

public interface DiscoverEndlessResponseHandler {
    void responseReceived();
}
