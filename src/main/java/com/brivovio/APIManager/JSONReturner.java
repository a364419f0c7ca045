package com.brivovio.APIManager;

/**
 * This interface is used by the ViewControllers to send methods directly to the content viewers.
 * This way the APIManager can handle all the complicated work of sending a network call and
 * the viewers can also handle only updating the UI using the protocol
 */
public interface JSONReturner {

    /**
     * onSuccess receives the raw success body, and onFailure receives the error body of non-401
     * failures.
     */
    public abstract void onSuccess(String jsonString);

    public abstract void onFailure(String responseString);
}
