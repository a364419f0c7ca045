/*
 * Callback for walk-through data, receiving an array of users or a single task.
 */
package com.brivovio.Signup;

import com.brivovio.Models.Task;
import com.brivovio.Models.User;

public interface WalkThroughManager {
    void usersReturnedForWalkThrough(User[] users);
    void taskReturnedForWalkThrough(Task task);
}
