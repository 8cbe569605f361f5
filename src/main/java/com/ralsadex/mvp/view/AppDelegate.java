/*
 * A base view delegate that inflates a screen's layout and looks up its views. It can wrap the
 * content in a shared toolbar layout, with an optional custom title area. create must run first,
 * because every lookup, toast anchor, activity cast and dialog depends on mRootView. Views found
 * by id are cached. The same instance also shows and hides a loading ProgressDialog sized in dp.
 */
package com.ralsadex.mvp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsadex.mvp.R;
import com.ralsadex.mvp.utils.PixelUtil;
import com.ralsadex.mvp.utils.ToastUtils;

public abstract class AppDelegate implements IDelegate {

    protected View mRootView;
    protected Toolbar mToolBar;
    protected ImageView mBtnActionMore;
    /**
     * Caches views by id for bindView. An id that is not found stores null, so it is searched
     * again on the next call.
     */
    protected final SparseArray<View> mViews = new SparseArray<>();
    protected AppBarLayout mAppBarLayout;
    /**
     * Holds the last dialog that showProgress created. hideProgress dismisses only this one.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int id = getRootLayoutId();
        // With the base layout, the subclass layout is inflated into layout_container inside
        // layout_base and attached there. Without it, the subclass layout becomes the root on its
        // own.
        if (useBaseLayout()) {
            mRootView = inflater.inflate(R.layout.layout_base, container, false);
            mAppBarLayout = (AppBarLayout) mRootView.findViewById(R.id.appbar);
            mToolBar = (Toolbar) mRootView.findViewById(R.id.tool_bar);
            mBtnActionMore = (ImageView) mRootView.findViewById(R.id.btn_action_more);
            // Clears the toolbar's default title so that only the custom title view or the
            // subclass shows text.
            mToolBar.setTitle("");
            inflater.inflate(id, (ViewGroup) mRootView.findViewById(R.id.layout_container), true);
            int customLayoutId = getCustomTitleLayoutId();
            // The default of -1 skips this. Only a positive resource id adds a view to the middle
            // title container.
            if (customLayoutId > 0) {
                FrameLayout title_container = (FrameLayout) mRootView.findViewById(R.id.layout_title_middle_container);
                inflater.inflate(customLayoutId, title_container, true);
            }
            // Runs after the toolbar, app bar and action button are found, so subclasses can use
            // those fields here.
            initToolBar();
        } else {
            // On this path mToolBar, mAppBarLayout and mBtnActionMore stay null. hideActionMore
            // checks for that.
            mRootView = inflater.inflate(id, container, false);
        }
        // Binding runs last, once the full tree exists, so annotated fields can reach views in
        // both the base and the content layouts.
        ButterKnife.bind(this, mRootView);
    }

    protected int getCustomTitleLayoutId() {
        return -1;
    }

    protected void initToolBar() {

    }

    protected void hideActionMore() {
        if (mBtnActionMore != null) {
            mBtnActionMore.setVisibility(View.GONE);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    @Override
    public boolean useBaseLayout() {
        return false;
    }

    public abstract int getRootLayoutId();

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void initWidget() {

    }

    public <T extends View> T get(int id) {
        return bindView(id);
    }

    /**
     * A null array returns at once and an empty one loops zero times. Each id gets the same
     * listener.
     */
    public void setOnClickListener(View.OnClickListener v, int... ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            get(id).setOnClickListener(v);
        }
    }

    /**
     * The cast is unchecked. A wrong T shows up as a ClassCastException where the caller assigns
     * the result, not here.
     */
    public <T extends View> T bindView(int id) {
        T view = (T) mViews.get(id);
        if (view == null) {
            view = (T) mRootView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public void showToast(String message) {
        ToastUtils.showShort(message);
    }

    public void showSnackbar(String message) {
        Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only shows a toast with the id, for example "Menu item select :5" for id 5.
     */
    protected void doMenuItem(int id) {
        ToastUtils.showShort("Menu item select :" + id);
    }

    /**
     * Assumes the root view was inflated with an Activity context. Otherwise the caller's
     * assignment fails with a ClassCastException.
     */
    public <T extends Activity> T getActivity() {
        return (T) mRootView.getContext();
    }

    @Override
    public Toolbar getToolbar() {
        return mToolBar;
    }

    /**
     * Dismisses the dialog that showProgress shows; showProgress dismisses an earlier one before
     * it replaces the reference.
     */
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The dialog is shown before setContentView. The content view's layout params then come from
     * the dialog's FrameLayout, which is why they can be cast and resized to 128 by 108 through
     * PixelUtil.dip2px.
     */
    public void showProgress() {
        hideProgress();
        mProgressDialog = new ProgressDialog(getActivity(), R.style.dialog);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_loading_dialog, null);
        TextView tv_loading_text = (TextView) v.findViewById(R.id.tv_loading_text);
        tv_loading_text.setText(getActivity().getString(R.string.loading));
        mProgressDialog.setTitle("");
        mProgressDialog.show();
        mProgressDialog.setContentView(v);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
                .getLayoutParams();
        params.width = PixelUtil.dip2px(getActivity(), 128);
        params.height = PixelUtil.dip2px(getActivity(), 108);
        v.setLayoutParams(params);
    }

    /**
     * Follows the same steps as showProgress(), but the loading text comes from the string
     * resource res. It does not call hideProgress at the start.
     */
    public void showProgress(int res) {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.dialog);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_loading_dialog, null);
        TextView tv_loading_text = (TextView) v.findViewById(R.id.tv_loading_text);
        tv_loading_text.setText(getActivity().getString(res));
        mProgressDialog.setTitle("");
        mProgressDialog.show();
        mProgressDialog.setContentView(v);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
                .getLayoutParams();
        params.width = PixelUtil.dip2px(getActivity(), 128);
        params.height = PixelUtil.dip2px(getActivity(), 108);
        v.setLayoutParams(params);
    }

}
