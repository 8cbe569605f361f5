/*
 * Wraps the city choice screen's views behind small setters the activity calls. It fills in the
 * located city's name, spins or stops the refresh icon, and toggles the location row, delete
 * button and tip. It also wires up the search watcher, the list adapter and the click and touch
 * listeners, and hides the keyboard. It holds no state of its own; every method looks its view up
 * by id.
 */
package com.ralsadex.widget.delegate;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.mvp.view.AppDelegate;
import com.ralsadex.widget.R;

/**
 * City choice screen: a search field over the result list, and the located city's row with its
 * refresh icon.
 */
public class CityAddActivityDelegate extends AppDelegate {

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_city_add;
    }

    public void setLocationCityName(String cityName) {
        this.<TextView>get(R.id.tv_location_city_name).setText(cityName);
    }

    /**
     * The refresh icon shows and turns while locating, and stands still otherwise.
     */
    public void changeRefreshState(boolean isRefreshing) {
        View refreshIcon = get(R.id.iv_refresh_icon);
        if (isRefreshing) {
            refreshIcon.setVisibility(View.VISIBLE);
            // One full turn about the icon's centre, since both pivots are half its own size,
            // taking 1000 ms and repeating forever at an even speed.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            refreshIcon.startAnimation(rotate);
        } else {
            // Stopping only clears the animation; the icon stays visible until showRefreshIcon
            // hides it.
            refreshIcon.clearAnimation();
        }
    }

    public void showLocation(int visibility) {
        get(R.id.ll_location).setVisibility(visibility);
    }

    public void showRefreshIcon(int visibility) {
        View refreshIcon = get(R.id.iv_refresh_icon);
        // The spin is cleared whatever the new visibility.
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(visibility);
    }

    public void setTextChangeListener(TextWatcher watcher) {
        // Adds rather than replaces, so each call registers one more watcher.
        this.<EditText>get(R.id.et_search).addTextChangedListener(watcher);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = get(R.id.rv_city_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setOntouchListener(View.OnTouchListener listener) {
        get(R.id.rv_city_list).setOnTouchListener(listener);
    }

    public void setDelClickListener(View.OnClickListener listener) {
        // One listener receives clicks from the delete button, the location row and the refresh
        // icon, and must tell them apart by id.
        setOnClickListener(listener, R.id.btn_del, R.id.ll_location, R.id.iv_refresh_icon);
    }

    public void showTips(boolean isShow, String tips) {
        TextView tipsView = get(R.id.tv_tips);
        // The text is set even when hiding, so the view keeps the last tip.
        tipsView.setText(tips);
        tipsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showDelBtn(int visibility) {
        get(R.id.btn_del).setVisibility(visibility);
    }

    public void hideKeyborad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(get(R.id.et_search).getWindowToken(), 0);
    }

    public void clearSearchEditText() {
        // Setting empty text also reaches the search field's text watchers.
        this.<EditText>get(R.id.et_search).setText("");
    }
}
