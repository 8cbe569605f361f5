/*
 * Base for background services that keep one city's weather fresh. Each start command loads the
 * city's stored record, shows any cached weather, fetches new data and restarts an hourly refresh
 * timer on a Handler. A successful fetch widens today's range to the current temperature, writes
 * the JSON, language, refresh time and timezone back to the database, then passes the data to the
 * subclass through updateWeather. Requests end when the lifecycle subject emits on destroy.
 */
package com.ralsadex.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralsadex.mvp.BaseLifecycleProvider;
import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.net.OnNetRequestListener;
import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.data.bizz.api.APIWrapper;
import com.ralsadex.widget.data.bizz.api.BaseResponse;
import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;
import com.ralsadex.widget.utils.TimeUtil;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.Locale;

import rx.subjects.BehaviorSubject;

public abstract class BaseService extends Service implements BaseLifecycleProvider {

    /**
     * Intent extra key that must carry a stored city id for a start command to do anything.
     */
    public static final String   CITY_ID      = "city_id";
    public final static String   WEATHER_INFO = "weather_info";
    protected CityInfo mCurrentCityInfo;
    protected String             mCityId;
    private final BehaviorSubject<String> lifecycleSubject = BehaviorSubject.create();
    private String DESTROY = "destroy";

    @Override
    public void onCreate() {
        super.onCreate();
        // Hourly refresh task that reschedules itself after every run, even while no city is
        // loaded.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mCityId) && mCurrentCityInfo != null) {
                    getWeatherData(mCurrentCityInfo.getLocationId());
                }
                mHandler.postDelayed(this, TimeUtil.TIME_HOUR);
            }
        };
        mHandler.postDelayed(mRunnable, TimeUtil.TIME_HOUR);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created at construction, so it uses the looper of the thread that constructs the service and
     * already exists when onCreate posts to it.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the current city and the timer untouched.
        if (intent != null) {
            mCityId = intent.getStringExtra(CITY_ID);
            if (!TextUtils.isEmpty(mCityId)) {
                CityInfoDao dao = new CityInfoDao(this);
                mCurrentCityInfo = dao.get(mCityId);
                // Null is passed here only when cached weather exists, so implementations must
                // accept null.
                if (mCurrentCityInfo != null && !TextUtils.isEmpty(mCurrentCityInfo.getWeatherData())) {
                    updateWeather(null);
                }

                if (!TextUtils.isEmpty(mCityId) && mCurrentCityInfo != null) {
                    getWeatherData(mCurrentCityInfo.getLocationId());
                }
                // Moves the next automatic refresh a full hour past this fetch.
                resetTimer();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests bound through bindDestoryEvent stop on this event; clearing the city afterwards
        // makes any late onSuccess skip its database write.
        lifecycleSubject.onNext(DESTROY);
        mHandler.removeCallbacks(mRunnable);
        mCurrentCityInfo = null;
    }

    private void resetTimer() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, TimeUtil.TIME_HOUR);
    }

    protected void getWeatherData(String locationId) {
        // This service is passed as the lifecycle provider, which binds the request to its destroy
        // event.
        APIWrapper.build().getWeatherInfo(locationId, new OnNetRequestListener<BaseResponse<WeatherInfo>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(BaseResponse<WeatherInfo> data) {
                if(mCurrentCityInfo != null) {
                    WeatherInfo info = data.getData();
                    // When the current temperature lies outside today's parsed range, the range is
                    // widened: a current 31 with a max of 29 sets the max to 31. A parse failure
                    // or a missing list leaves the data unchanged.
                    try{
                        int tem = Integer.valueOf(info.getCurrentWeather().getOriginTemperature());
                        int max = Integer.valueOf(info.getDailyList().get(0).getOriginMaximum());
                        int min = Integer.valueOf(info.getDailyList().get(0).getOriginMinimum());
                        if(tem > max){
                            info.getDailyList().get(0).setMaximum(String.valueOf(tem));
                        }else if(tem < min){
                            info.getDailyList().get(0).setMinimum(String.valueOf(tem));
                        }
                    }catch(Exception e){

                    }
                    // The whole adjusted result is stored as JSON along with the device language
                    // and the fetch time.
                    mCurrentCityInfo.setWeatherData(new Gson().toJson(info));
                    mCurrentCityInfo.setLanguage(Locale.getDefault().getLanguage());
                    mCurrentCityInfo.setRefreshTime(System.currentTimeMillis());
                    if(info.getDailyList() != null ){
                        mCurrentCityInfo.setTimeZone(info.getDailyList().get(0).getSun().getTimezoneOffset());//保存时区
                    }
                    new CityInfoDao(BaseApplication.getContext()).update(mCurrentCityInfo);
                    updateWeather(info);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showShort("Load weather info failed");
                Log.e("TAG","更新天气失败");
            }
        }, this);
    }

    /**
     * Receives freshly fetched data, or null when only the stored copy should be shown.
     */
    public abstract void updateWeather(WeatherInfo info);

    @Override
    public <T> LifecycleTransformer<T> bindDestoryEvent() {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, DESTROY);
    }
}
