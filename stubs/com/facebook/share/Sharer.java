/* Stand-in for the Facebook SDK's Sharer (stubs/): holds the result type of a successful share. */
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {
        }
    }
}
