/*
 * Plain holder for featured users and featured tasks, kept as public arrays.
 */
package com.brivovio.Models;

public class FeaturedApiResponse {
    public User[] featuredUsers;
    public Task[] featuredTasks;
}
