/* Stand-in for the Facebook SDK's HttpMethod (stubs/): the HTTP method of a GraphRequest. */
package com.facebook;

public enum HttpMethod {
    GET
}
