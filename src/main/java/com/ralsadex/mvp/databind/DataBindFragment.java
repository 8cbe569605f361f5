/*
 * The fragment counterpart of DataBindActivity, built on FragmentPresenter. The subclass supplies
 * a DataBinder through getDataBinder. startBinder starts loading and notifyModelChanged hands a
 * model and the view delegate to the binder. Both do nothing while the binder is null.
 */
package com.ralsadex.mvp.databind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.mvp.model.IModel;
import com.ralsadex.mvp.presenter.FragmentPresenter;
import com.ralsadex.mvp.view.IDelegate;

public abstract class DataBindFragment<T extends IDelegate> extends FragmentPresenter<T> {

    private DataBinder binder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the activity version, the binder is fetched after super.onCreate. Binder calls
        // made during the superclass onCreate therefore still see null and do nothing.
        binder = getDataBinder();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes straight to FragmentPresenter. It adds no behaviour of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Also only delegates to the superclass.
        super.onViewCreated(view, savedInstanceState);
    }

    public <D extends IModel> void notifyModelChanged(D data) {
        // Uses the delegate from getViewDelegate. This does nothing when getDataBinder returned
        // null.
        if (binder != null) binder.viewBindModel(getViewDelegate(), data);
    }

    public abstract DataBinder getDataBinder();

    public void startBinder(Bundle extra) {
        // The extras Bundle goes to DataBinder.startLoad unchanged.
        if (binder != null) binder.startLoad(extra);
    }
}
