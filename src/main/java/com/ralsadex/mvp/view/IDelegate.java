/*
 * A view-side contract that presenters call. create builds the view tree, getRootView and
 * getToolbar expose it, and the other methods report the base-layout choice, the options menu id,
 * and lifecycle and menu-item events.
 */
package com.ralsadex.mvp.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public interface IDelegate {
    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void initWidget();

    boolean useBaseLayout();

    int getOptionsMenuId();

    View getRootView();

    Toolbar getToolbar();

    void onAttachedToWindow();

    void onDestroy();

    boolean onOptionsItemSelected(MenuItem item);
}
