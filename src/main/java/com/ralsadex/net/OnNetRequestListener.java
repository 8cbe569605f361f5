/*
 * A callback contract for a network request, with hooks for start, success with typed data,
 * failure with a Throwable, and finish.
 */
package com.ralsadex.net;

public interface OnNetRequestListener<T> {

    void onStart();

    void onSuccess(T data);

    void onFailure(Throwable e);

    void onFinish();

}
