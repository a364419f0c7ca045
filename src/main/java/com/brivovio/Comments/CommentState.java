/*
 * Comment row states; the cell's text color and the activity's row refresh depend on them.
 */
package com.brivovio.Comments;

public enum CommentState {
    standard,
    localOnlyNew,
    localOnlyDeleted,
    deleted
}
