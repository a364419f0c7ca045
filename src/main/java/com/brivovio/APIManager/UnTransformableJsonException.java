package com.brivovio.APIManager;

/**
 * This exception is thrown when a json transformation fails
 */
public class UnTransformableJsonException extends Exception{

    /**
     * Checked, so callers must handle a failed transformation. Only a message is kept, not the
     * causing exception.
     */
    public UnTransformableJsonException(String message) {
        super(message);
    }

}
