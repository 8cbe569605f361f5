package com.ralsadex.widget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;

/**
 * Keeps the widget's weather fresh, and redraws it as each minute turns so its clock stays
 * current.
 */
public class WidgetService extends BaseService {

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWeather(null);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTimeTickReceiver);
        super.onDestroy();
    }

    /**
     * The widget draws from the stored city, which already holds info when it is not null.
     */
    @Override
    public void updateWeather(WeatherInfo info) {
        sendBroadcast(new Intent(BaseWidgetProvider.ACTION_REFRESH_DATA));
    }
}
