/*
 * Callback pair reporting whether a data operation succeeded or failed.
 */
package com.brivovio.Database;

public interface DataOperation
{
    void success();

    void fail();
}
