/* Stand-in for the Facebook SDK's FacebookCallback (stubs/): how a login, share or game request
   result is answered. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
