/*
 * Declares one callback, reachedLastPage, with no arguments or return value.
 */
package com.brivovio.RecyclerViewUtilities;

public interface PaginationManager {

    void reachedLastPage();
}
