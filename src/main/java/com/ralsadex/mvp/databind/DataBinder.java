/*
 * A two-step contract: startLoad starts loading from a Bundle of extras, and viewBindModel writes
 * a model into a typed view delegate.
 */
package com.ralsadex.mvp.databind;

import android.os.Bundle;

import com.ralsadex.mvp.model.IModel;
import com.ralsadex.mvp.view.IDelegate;

public interface DataBinder<T extends IDelegate, D extends IModel> {
    void startLoad(Bundle extra);

    void viewBindModel(T t, D m);
}
