/*
 * Declares the weather server's three GET calls as Rx observables, each wrapping its body in
 * BaseResponse; the paths are relative to the base URL.
 */
package com.ralsadex.widget.data.bizz.api;

import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The weather server's calls.
 */
public interface WeatherApiService {

    @GET("cities/search")
    Observable<BaseResponse<List<CityInfo>>> getCityList(@Query("q") String keyword);

    @GET("cities/geoposition")
    Observable<BaseResponse<CityInfo>> getCityInfo(@Query("lat") double latitude, @Query("lon") double longitude);

    /**
     * locationKey is placed into the path, not the query.
     */
    @GET("weather/{locationKey}")
    Observable<BaseResponse<WeatherInfo>> getWeatherInfo(@Path("locationKey") String locationKey);
}
