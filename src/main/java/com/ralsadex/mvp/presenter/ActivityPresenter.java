/*
 * Builds an activity's screen from a view delegate it creates by reflection, and forwards
 * lifecycle and menu calls to that delegate. onCreate makes the delegate and lets it inflate its
 * root view. It then installs that view and the delegate's toolbar, and runs initWidget and
 * initView in that order. A BehaviorSubject carries the destroy event, so streams bound through
 * bindDestoryEvent end before the delegate is destroyed and nulled.
 */
package com.ralsadex.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralsadex.mvp.BaseLifecycleProvider;
import com.ralsadex.mvp.view.IDelegate;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.subjects.BehaviorSubject;

/**
 * An activity whose views come from the delegate that getDelegateClass names. The delegate is
 * null once the activity is destroyed.
 */
public abstract class ActivityPresenter<T extends IDelegate> extends AppCompatActivity
        implements BaseLifecycleProvider {

    private static final String DESTROY = "destroy";

    protected T mViewDelegate;
    private final BehaviorSubject<String> lifecycleSubject = BehaviorSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // newInstance needs a public no-argument constructor on the delegate class; any
            // failure is rethrown as a RuntimeException and the activity does not start.
            mViewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
        // The delegate inflates with no parent before setContentView reads its root view.
        mViewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(mViewDelegate.getRootView());
        Toolbar toolbar = mViewDelegate.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mViewDelegate.initWidget();
        initView();
    }

    /**
     * Runs once the delegate's views are built and initialised.
     */
    protected void initView() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewDelegate.onAttachedToWindow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means the delegate has no options menu, so nothing is inflated.
        if (mViewDelegate.getOptionsMenuId() != 0) {
            getMenuInflater().inflate(mViewDelegate.getOptionsMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate sees each item first; the activity's own handling runs only when it returns
        // false.
        return mViewDelegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emitted before the delegate is nulled, so bound streams stop before a late callback
        // could find it null.
        lifecycleSubject.onNext(DESTROY);
        mViewDelegate.onDestroy();
        mViewDelegate = null;
    }

    protected abstract Class<T> getDelegateClass();

    public T getViewDelegate() {
        return mViewDelegate;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public <R> LifecycleTransformer<R> bindDestoryEvent() {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, DESTROY);
    }
}
