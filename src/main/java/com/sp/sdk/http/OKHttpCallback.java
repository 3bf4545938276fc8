/*
 * OkHttp.post calls one of these on the main looper, passing the URL as action.
 */
package com.sp.sdk.http;

public interface OKHttpCallback {
    void onSuccess(String res, Object action);

    void onFailure(Exception e);
}
