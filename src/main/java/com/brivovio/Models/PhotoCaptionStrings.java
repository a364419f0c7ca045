/*
 * Pair of liked-by texts, plain and HTML-linked, returned by Photo.updateLikeString.
 */
package com.brivovio.Models;

public class PhotoCaptionStrings {
    public String standardString;

    public String attributedString;
}
