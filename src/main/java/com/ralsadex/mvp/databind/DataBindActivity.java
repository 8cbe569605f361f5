/*
 * An activity base that adds an optional DataBinder to ActivityPresenter. The subclass supplies
 * the binder through getDataBinder. Callers then use startBinder to begin loading and
 * notifyModelChanged to push a model into the view delegate. Both calls do nothing when no binder
 * was supplied.
 */
package com.ralsadex.mvp.databind;

import android.os.Bundle;

import com.ralsadex.mvp.model.IModel;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.ralsadex.mvp.view.IDelegate;

public abstract class DataBindActivity<T extends IDelegate> extends ActivityPresenter<T> {

    private DataBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binder is assigned before super.onCreate, so anything the superclass onCreate
        // triggers, such as startBinder or notifyModelChanged, already sees it.
        binder = getDataBinder();
        super.onCreate(savedInstanceState);
    }

    public <D extends IModel> void notifyModelChanged(D data) {
        // If getDataBinder returned null, this does nothing. Otherwise the current view delegate
        // and the model go to the binder.
        if (binder != null) binder.viewBindModel(getViewDelegate(), data);
    }

    public abstract DataBinder getDataBinder();

    public void startBinder(Bundle extra) {
        if (binder != null) binder.startLoad(extra);
    }
}
