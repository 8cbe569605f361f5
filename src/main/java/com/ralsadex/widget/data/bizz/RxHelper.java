package com.ralsadex.widget.data.bizz;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxHelper {

    /**
     * An observable that runs func on subscription and emits its result, or its exception as an
     * error.
     */
    public static <T> Observable<T> makeObservable(Callable<T> func) {
        return Observable.fromCallable(func);
    }
}
