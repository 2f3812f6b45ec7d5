package com.base.track.http;

/** The answer of an asynchronous request: the reply body, or the failure. */
public interface StringCallback {
    void onSuccess(String body);

    void onError(Exception e);
}
