/*
 * Main screen that keeps one current city, shows its name and pushes it to the home-screen
 * widgets. The city comes from one of three places: the id saved in preferences and loaded through
 * CityInfoDao in initView, a location fix looked up in getCityData, or a CityInfo posted on the
 * RxBus as CHANGECITY_RESPONSE by CityAddActivity. That subscription is made in onCreate and
 * released in onDestroy. Each path ends in updateData, which saves the city when its id changed
 * and broadcasts ACTION_REFRESH_DATA. While locating, a repeating animator cycles dots after the
 * locating text.
 */
package com.ralsadex.widget.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.ralsadex.mvp.utils.RxBusHelper;
import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.net.OnNetRequestListener;
import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.R;
import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.data.bizz.api.APIWrapper;
import com.ralsadex.widget.data.bizz.api.BaseResponse;
import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.delegate.MainActivityDelegate;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.CusLocationListener;
import com.ralsadex.widget.logic.model.events.ActionEvent;
import com.ralsadex.widget.logic.model.weather.GpsPoint;
import com.ralsadex.widget.utils.LocationUtil;
import com.ralsadex.widget.utils.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import rx.Observable;
import rx.functions.Action1;

public class MainActivity extends ActivityPresenter<MainActivityDelegate> {


	/**
	 * Kept so onDestroy can unregister this exact subscription.
	 */
	private Observable<CityInfo> mChangeCityObservable;

    /**
     * Null until a city is loaded, located or chosen. updateData reads it without a check, so it
     * must be set before every call.
     */
    CityInfo mCurrentCityInfo;

    /**
     * Runs for each city posted by CityAddActivity, replacing the current city and refreshing
     * name, storage and widgets.
     */
    private Action1<CityInfo> mChangeCityAction = new Action1<CityInfo>() {
        @Override
        public void call (CityInfo response) {
            mCurrentCityInfo = response;
            Log.e("tag","updateData2");
            updateData();
        }
    };

    /**
     * Non-null only while the locating animation runs, which lets start and stop avoid creating
     * duplicate animators.
     */
    ValueAnimator mLocatingAnim = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Registered in onCreate so a city posted by CityAddActivity, which then finishes, reaches
        // this activity when it comes back.
        mChangeCityObservable = RxBusHelper.get().register(ActionEvent.CHANGECITY_RESPONSE,
                CityInfo.class, mChangeCityAction);

    }

	@Override
	public void onResume () {
		super.onResume();
		// Analytics session tracking is paired with the resume and pause of this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause () {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Unregistering with the same observable stops mChangeCityAction from running after the
		// activity is gone.
		RxBusHelper.get().unregister(ActionEvent.CHANGECITY_RESPONSE, mChangeCityObservable);
	}

	@Override
    protected void initView () {
        super.initView();

        // A saved id with a matching DAO row skips location entirely. An empty id or a missing row
        // falls through to the animation and a location request.
        String currentCityID = SharePreferenceUtil.getCurrentCityID(BaseApplication.getContext());
        if (!TextUtils.isEmpty(currentCityID)) {
            CityInfoDao dao = new CityInfoDao(this);
            CityInfo cityInfo = dao.get(currentCityID);
            mCurrentCityInfo = cityInfo;
            if (mCurrentCityInfo != null) {
	            Log.e("tag","updateData1");
                updateData();
                return;
            }
        }
        startLocatingAnim();
        LocationUtil.INSTANCE().location(this, true, mLocationListener);
    }

    /**
     * 显示图标
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        setIconEnable(menu, true);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected Class<MainActivityDelegate> getDelegateClass () {
        return MainActivityDelegate.class;
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
			return true;
		} else if (id == R.id.action_rateus) {
            rateusToGooglePlay();
			return true;
		} else if (id == R.id.action_feedback) {
			feedbackToEmail();
			return true;
		}


        // Ids not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示图标
     */
    private void setIconEnable (Menu menu, boolean enable) {
        // Reflection calls the support MenuBuilder's non-public setOptionalIconsVisible so menu
        // items show icons. If the class or method is missing, the exception is printed and the
        // menu appears without icons.
        try {
            Class<?> clazz = Class.forName("android.support.v7.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            //MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
            m.invoke(menu, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CusLocationListener mLocationListener = new CusLocationListener() {
        @Override
        public void onLocationChanged (GpsPoint location) {
            // A null fix stops the animation, shows the failure text in a toast and as the city
            // name, and then opens CityAddActivity so the user can pick a city by hand.
            if (getViewDelegate() != null) {
                if (location != null) {
                    getCityData(location);
                } else {
                    stopLocatingAnim();
                    ToastUtils.showShort(MainActivity.this.getResources().getString(R.string.location_failed));
                    if (mViewDelegate != null) {
                        mViewDelegate.setCityName(MainActivity.this.getResources().getString(R.string.location_failed));
                    }
                    MainActivity.this.getActivity().startActivity(new Intent(MainActivity.this.getActivity(), CityAddActivity.class));
                }

            }
        }
    };

    /***
     * @param point 经纬度
     */
    private void getCityData (final GpsPoint point) {

        APIWrapper.build().
                getCityInfo(point, new OnNetRequestListener<BaseResponse<CityInfo>>() {
                    @Override
                    public void onStart () {
                    }

                    @Override
                    public void onFinish () {

                    }

                    @Override
                    public void onSuccess (BaseResponse<CityInfo> data) {
                        // The update is skipped when the view delegate is already gone.
                        if (mViewDelegate != null) {
                            CityInfo cityInfo = data.getData();
                            if (cityInfo != null) {
                                mCurrentCityInfo = cityInfo;
                                // updateData appends this source type to the location id. For
                                // example, location id 123 with source 0 gives city id "1230".
                                mCurrentCityInfo.setSourceType(0);
                                String cityName = mCurrentCityInfo.getSupplementalAdminAreas().getLocalizedName();
                                String locationId = mCurrentCityInfo.getDetails().getCanonicalLocationKey();
                                if (!TextUtils.isEmpty(cityName)) {
                                    mCurrentCityInfo.setCityName(cityName);
                                    mCurrentCityInfo.setLocationId(locationId);
                                }
	                            // The animation stops before updateData so a later frame cannot
	                            // overwrite the city name that updateData sets.
	                            stopLocatingAnim();
	                            Log.e("tag","updateData3");
                                updateData();
                            }
                        }


                    }

                    @Override
                    public void onFailure (Throwable t) {
                    }
                }, this);
    }

    /**
     * 更新数据
     */
    private void updateData () {
        // The name is shown first; saving and the widget broadcast follow.
        String cityName = mCurrentCityInfo.getCityName();
        mViewDelegate.setCityName(cityName);

        String saveCityId = SharePreferenceUtil.getCurrentCityID(BaseApplication.getContext());
        String cityId = mCurrentCityInfo.getLocationId() + mCurrentCityInfo.getSourceType();
        // Preferences and the DAO are written only when the combined id changed. For example, if
        // "1230" is saved and the city again has location id 123 and source 0, nothing is written
        // and only the widgets refresh.
        if (TextUtils.isEmpty(saveCityId) || !saveCityId.equals(cityId)) {
            SharePreferenceUtil.saveCurrentCityID(BaseApplication.getContext(), cityId);
            CityInfoDao dao = new CityInfoDao(BaseApplication.getContext());
            dao.add(mCurrentCityInfo);
        }
        Log.e("BaseWidgetProvider", "更新widget");
        // The broadcast tells receivers of ACTION_REFRESH_DATA to fetch weather data for city_id,
        // which is the same combined id as the one saved above.
        Intent intent = new Intent(BaseWidgetProvider.ACTION_REFRESH_DATA);
        intent.putExtra("is_need_weather_data", true);
        intent.putExtra("city_id",mCurrentCityInfo.getLocationId() + mCurrentCityInfo.getSourceType());
        sendBroadcast(intent);
    }

    /**
     * 开始动画
     */
    private void startLocatingAnim () {
        if (mLocatingAnim == null) {
            final String locating = getString(R.string.locating);
            // The value runs from 0 to 400 over 3000 ms and repeats forever. Each band of 100 adds
            // one dot, padded with spaces so every tip is six characters longer; a value of 250
            // gives the locating text plus two dots.
            mLocatingAnim = ValueAnimator.ofInt(0, 400);
            mLocatingAnim.setDuration(3000);
            mLocatingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animation) {
                    int frameValue = (Integer) animation.getAnimatedValue();
                    String locationTip;
                    if (frameValue < 100) {
                        locationTip = locating + "      ";
                    } else if (frameValue < 200) {
                        locationTip = locating + ".     ";
                    } else if (frameValue < 300) {
                        locationTip = locating + "..    ";
                    } else if (frameValue <= 400) {
                        locationTip = locating + "...   ";
                    } else {
                        locationTip = locating;
                    }

                    // The animator can still fire after the view delegate is gone, so the update
                    // is skipped then.
                    if (getViewDelegate() != null) {
                        getViewDelegate().setCityName(locationTip);
                    }
                }
            });

            mLocatingAnim.setRepeatCount(ValueAnimator.INFINITE);
            mLocatingAnim.start();
        }
    }

    /**
     * 结束动画
     */
    private void stopLocatingAnim () {
        if (mLocatingAnim != null) {
            // cancel stops the updates, and clearing the field lets a later start build a fresh
            // animator.
            mLocatingAnim.cancel();
            mLocatingAnim = null;
        }
    }


    private void rateusToGooglePlay() {
        String appPackageName = getActivity().getPackageName();
        // Tries the store app's market URI first and falls back to the web page when no activity
        // handles it.
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void feedbackToEmail () {
        // Opens a mail composer. Any exception, such as having no mail app, shows a toast instead.
        try {
            Uri uri = Uri.parse("mailto:feedback@mail.example");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String[] ccs = {""};
            it.putExtra(Intent.EXTRA_CC, ccs);
            it.putExtra(Intent.EXTRA_BCC, ccs);
            it.putExtra(Intent.EXTRA_SUBJECT, "");
            it.putExtra(Intent.EXTRA_TEXT, "");
            getActivity().startActivity(it);
        } catch (Exception e) {
            ToastUtils.showLong("No found email");
        }
    }
}
