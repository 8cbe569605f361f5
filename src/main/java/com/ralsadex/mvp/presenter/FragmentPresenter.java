/*
 * Gives a support fragment its views through a delegate, as the activity presenter does, but
 * spread across the fragment's lifecycle. The delegate is made in onCreate, inflates into the
 * container in onCreateView, and initialises its widgets in onViewCreated before initView runs. It
 * is destroyed and dropped in onDestroy.
 */
package com.ralsadex.mvp.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.mvp.view.IDelegate;

/**
 * A support Fragment whose views come from the delegate that getDelegateClass names.
 */
public abstract class FragmentPresenter<T extends IDelegate> extends Fragment {

    protected T mViewDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mViewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewDelegate.create(inflater, container, savedInstanceState);
        // Asking for an options menu only when the id is nonzero keeps onCreateOptionsMenu, which
        // inflates without checking, from inflating an id of 0.
        setHasOptionsMenu(mViewDelegate.getOptionsMenuId() != 0);
        return mViewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewDelegate.initWidget();
        initView();
    }

    /**
     * Runs once the delegate's views are built and initialised.
     */
    protected void initView() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mViewDelegate.getOptionsMenuId(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate handles each item first; the fragment's default runs only if it returns
        // false.
        return mViewDelegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewDelegate.onDestroy();
        // After this, getViewDelegate returns null.
        mViewDelegate = null;
    }

    protected abstract Class<T> getDelegateClass();

    public T getViewDelegate() {
        return mViewDelegate;
    }
}
