/*
 * Shared base for home-screen weather widget providers. On the refresh action it reads the current
 * city id from shared preferences, loads that city from the database and passes it to
 * updateWeatherData, which subclasses override to draw their widget. Every broadcast also starts
 * WidgetService, with the current city id, if the running-services list doesn't show it. onUpdate
 * always starts the service, and onDeleted stops it once no widget of this provider remains.
 * getCurrentTime gives subclasses time and date text in the city's time zone.
 */
package com.ralsadex.widget.appwidget;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.service.WidgetService;
import com.ralsadex.widget.utils.SharePreferenceUtil;
import com.ralsadex.widget.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class BaseWidgetProvider extends AppWidgetProvider {

    public String TAG = "BaseWidgetProvider";
    /**
     * Broadcast action that triggers a redraw; any other broadcast only reaches the service check
     * at the end of onReceive.
     */
    public static String ACTION_REFRESH_DATA = "com.ralsadex.weather.widget.APPWIDGET_UPDATE";
    /**
     * Set only while the refresh action is handled, just before updateWeatherData, so subclasses
     * can read it when they build click intents.
     */
    public String mCityId;
    /**
     * Static because Android creates a new provider instance for each broadcast. The count and
     * intent last only as long as the process; onDeleted counts the placed widgets again.
     */
    private static int mWidgetCount = 0;
    private static Intent mIntent;

    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own onReceive dispatches the standard widget broadcasts to onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
        if (ACTION_REFRESH_DATA.equals(intent.getAction())) {
            Log.e(TAG, "onReceive " + intent.getAction());
            mCityId = SharePreferenceUtil.getCurrentCityID(context);
            if (!TextUtils.isEmpty(mCityId)) {
                CityInfoDao cityInfoDao = new CityInfoDao(context);
                CityInfo cityInfo = cityInfoDao.get(mCityId);
                updateWeatherData(context, cityInfo);
                boolean isNeedData = intent.getBooleanExtra("is_need_weather_data", false);
                // The service is started again only when the sender asked for data and the stored
                // city has no weather JSON yet.
                if (isNeedData && TextUtils.isEmpty(cityInfo.getWeatherData())) {
                    startWidgetService(context);
                }
            } else {
                // With no current city, subclasses draw with null, which getCurrentTime treats as
                // the device's time zone.
                updateWeatherData(context, null);
            }

        }
        // Runs for every broadcast, the refresh action included, so a service that was stopped
        // gets started again.
        if (!isServiceRunning(context, WidgetService.class.getName())) {
            startWidgetService(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.e(TAG, "onUpdate");
        startWidgetService(context);
        // Only ever raised here; onDeleted sets it from the real widget count.
        mWidgetCount++;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Counts the widgets still placed, as the home screen has already dropped the deleted ones.
        mWidgetCount = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length;
        // The service is stopped only when no widget is left.
        if (mWidgetCount == 0) {
            context.stopService(new Intent(context, WidgetService.class));
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Hook for subclasses to build and push their views; cityInfo is null when no city is
     * selected.
     */
    protected void updateWeatherData(Context context, CityInfo cityInfo) {

    }

    /**
     * Returns {time "HH:mm", weekday + " " + date "dd/M"}. For example, 3 July at 09:05 gives
     * "09:05" and the weekday followed by " 03/7", all in the city's time zone.
     */
    public String[] getCurrentTime(CityInfo cityInfo) {
        Calendar c;
        if (cityInfo == null || TextUtils.isEmpty(cityInfo.getTimeZone())) {
            c = Calendar.getInstance();
        } else {
            // The stored offset is appended to "GMT"; for example, "+08:00" gives the id
            // "GMT+08:00", and TimeZone.getTimeZone returns GMT for an id it can't parse.
            String currentTimeZone = "GMT" + cityInfo.getTimeZone();
            c = Calendar.getInstance(TimeZone.getTimeZone(currentTimeZone));
        }
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/M");
        // Without these calls the formatters would use the default time zone, and the text would
        // not match the city's calendar.
        simpleDateFormat1.setTimeZone(c.getTimeZone());
        simpleDateFormat2.setTimeZone(c.getTimeZone());

        return new String[]{
                simpleDateFormat1.format(c.getTime()),
                TimeUtil.getWeekDay(c) + " " + simpleDateFormat2.format(c.getTime())
        };
    }

    private void startWidgetService(Context context) {
        if (mIntent == null) {
            // Created once and reused; onDeleted stops the same component that is started here.
            mIntent = new Intent(context, WidgetService.class);
        }
        // Set on every call because the current city may have changed; a service that is already
        // running gets this intent in onStartCommand.
        mIntent.putExtra(WidgetService.CITY_ID, SharePreferenceUtil.getCurrentCityID(context));
        context.startService(mIntent);
    }

    /**
     * 如果服务列表中包含className 所代表的服务。则返回true，否则返回false
     * @param mContext
     * @return
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList= activityManager.getRunningServices(100);
        if (serviceList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // Compares fully qualified class names, as produced by WidgetService.class.getName().
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
