/* Stand-in for Google Play services' OptionalPendingResult (stubs/): a PendingResult whose result
 * can be read at once; here it is always done. */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {

    public OptionalPendingResult(R result) {
        super(result);
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }
}
