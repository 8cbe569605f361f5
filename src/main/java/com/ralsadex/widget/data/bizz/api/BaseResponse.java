package com.ralsadex.widget.data.bizz.api;

/**
 * The envelope the weather server puts every answer in.
 */
public class BaseResponse<T> {

    private T data;

    public T getData() {
        return data;
    }
}
