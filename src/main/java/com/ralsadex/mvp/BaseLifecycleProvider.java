/*
 * Declares a single generic hook that returns an RxLifecycle LifecycleTransformer for the destroy
 * event.
 */
package com.ralsadex.mvp;

import com.trello.rxlifecycle.LifecycleTransformer;

public interface BaseLifecycleProvider {
    <T> LifecycleTransformer<T> bindDestoryEvent();
}
