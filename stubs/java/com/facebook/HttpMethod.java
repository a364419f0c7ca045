// Stand-in for the Facebook SDK 4 enum of this name, written for this project; not the vendor's code.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
