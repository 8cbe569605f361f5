/*
 * Supplies the about screen's layout inside the shared base layout, titles its toolbar, and writes
 * the app's name and version into the version view.
 */
package com.ralsadex.widget.delegate;

import android.widget.TextView;

import com.ralsadex.mvp.view.AppDelegate;
import com.ralsadex.widget.BuildConfig;
import com.ralsadex.widget.R;

/**
 * About screen: the app's name and version under the base layout's toolbar.
 */
public class AboutActivityDelegate extends AppDelegate {

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public boolean useBaseLayout() {
        return true;
    }

    @Override
    protected void initToolBar() {
        mToolBar.setTitle(R.string.action_about);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        TextView version = get(R.id.tv_about_version);
        // Reads as the app name, a space, then BuildConfig's version name.
        version.setText(getActivity().getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
    }
}
