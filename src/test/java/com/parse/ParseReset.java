package com.parse;

/**
 * Resets Parse's set-up between tests, as Parse's own destroy does, leaving out the queue's
 * shutdown, which fails under Robolectric.
 */
public class ParseReset {

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
