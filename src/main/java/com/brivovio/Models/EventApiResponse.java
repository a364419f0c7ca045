/*
 * Paged event list response; the constructor stores the event list and the inherited pagination
 * together.
 */
package com.brivovio.Models;

import java.util.ArrayList;

public class EventApiResponse extends ApiResponse {
    public ArrayList<Event> mEvents;

    public EventApiResponse(ArrayList<Event> events, Pagination pagination){
        this.mEvents = events;
        this.mPagination = pagination;

    }
}
