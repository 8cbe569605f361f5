/*
 * Calls the weather server through a Retrofit service made from the manifest's base URL and the
 * app's cache folder. Each public call hands its service observable to request. request tells the
 * listener onStart at once, then runs the call on the IO scheduler and reports onSuccess,
 * onFailure and onFinish on the main thread. The stream is bound to the given provider's destroy
 * event, so nothing is delivered after that event.
 */
package com.ralsadex.widget.data.bizz.api;

import com.ralsadex.mvp.BaseLifecycleProvider;
import com.ralsadex.net.NetConfig;
import com.ralsadex.net.OnNetRequestListener;
import com.ralsadex.net.RetrofitUtil;
import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.weather.GpsPoint;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;
import com.ralsadex.widget.utils.ContextUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The weather server's calls: each runs off the main thread, reports on it, and ends when the
 * provider is destroyed.
 */
public class APIWrapper {

    /** Manifest meta-data naming the weather server's base URL. */
    public static final String API_URL_KEY = "WEATHER_API_URL";

    private final WeatherApiService mService;

    private APIWrapper() {
        String cacheDir = BaseApplication.getContext().getCacheDir().getAbsolutePath();
        // A missing meta-data entry yields an empty base URL, since getMetaData returns "" then.
        String baseUrl = ContextUtil.getMetaData(BaseApplication.getContext(), API_URL_KEY);
        // Each build runs this constructor and asks RetrofitUtil for the service again; no extra
        // interceptors are passed.
        mService = RetrofitUtil.getService(WeatherApiService.class, new NetConfig(baseUrl, cacheDir, null));
    }

    public static APIWrapper build() {
        return new APIWrapper();
    }

    public void getCityList(String keyword, OnNetRequestListener<BaseResponse<List<CityInfo>>> listener,
                            BaseLifecycleProvider provider) {
        request(mService.getCityList(keyword), listener, provider);
    }

    public void getCityInfo(GpsPoint point, OnNetRequestListener<BaseResponse<CityInfo>> listener,
                            BaseLifecycleProvider provider) {
        // point must not be null; its latitude and longitude become the lat and lon query values.
        request(mService.getCityInfo(point.latitude, point.longitude), listener, provider);
    }

    public void getWeatherInfo(String locationId, OnNetRequestListener<BaseResponse<WeatherInfo>> listener,
                               BaseLifecycleProvider provider) {
        request(mService.getWeatherInfo(locationId), listener, provider);
    }

    private <T> void request(Observable<T> observable, final OnNetRequestListener<T> listener,
                             BaseLifecycleProvider provider) {
        // onStart runs synchronously on the caller's thread, before the request is subscribed.
        listener.onStart();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindDestoryEvent())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onNext(T data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without onCompleted, so onFinish is called here
                        // too; either way a listener sees onFinish once.
                        listener.onFailure(e);
                        listener.onFinish();
                    }

                    @Override
                    public void onCompleted() {
                        listener.onFinish();
                    }
                });
    }
}
