/*
 * Draws the 4x2 widget: a header with time, date, current icon, condition text, temperature and
 * today's range, plus a strip of four daily forecasts. updateWeatherData builds one RemoteViews
 * and sets two tap areas that open MainActivity on different tabs. It then parses the city's
 * stored weather JSON with Gson, or uses an empty WeatherInfo when there is none, fills the header
 * and the strip, and pushes the result to all placed widgets of this provider. Missing values fall
 * back to blank text, a dash placeholder or the icon resource -1.
 */
package com.ralsadex.widget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.R;
import com.ralsadex.widget.activity.MainActivity;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.weather.Current;
import com.ralsadex.widget.logic.model.weather.Daily;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;
import com.ralsadex.widget.utils.ContextUtil;
import com.ralsadex.widget.utils.WeatherIconUtil;

import java.util.List;

public class FourXTwoDayWidgetProvider extends BaseWidgetProvider {

    @Override
    protected void updateWeatherData(Context context, CityInfo cityInfo) {
        // A new RemoteViews each time; updateAppWidget replaces the whole widget view with it, so
        // every view has to be set during this pass.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_four_x_two_day);

        // Set before any weather data is read, so taps are wired even when no city is chosen.
        setClickEvents(context, rv);

        String[] string = getCurrentTime(cityInfo);
        rv.setTextViewText(R.id.tv_widget_time, string[0]);
        rv.setTextViewText(R.id.tv_widget_date, string[1]);

        Gson gson = new Gson();
        WeatherInfo weatherInfo;
        if (cityInfo == null || TextUtils.isEmpty(cityInfo.getWeatherData())) {
            // Used when there is no city or no stored weather JSON.
            weatherInfo = new WeatherInfo();
        } else {
            weatherInfo = gson.fromJson(cityInfo.getWeatherData(), WeatherInfo.class);
        }

        updateCurrentWeather(weatherInfo, rv);
        updateDaysWeather(weatherInfo, rv);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, FourXTwoDayWidgetProvider.class);
        // Updating by ComponentName applies these views to every placed widget of this provider,
        // not to single widget ids.
        widgetManager.updateAppWidget(componentName, rv);

    }

    private void setClickEvents(Context context, RemoteViews rv) {
        Intent dayIntent = new Intent(context, MainActivity.class);
        dayIntent.putExtra("tab_index", 0);
        dayIntent.putExtra("city_id", mCityId);
        // The two request codes differ so the two PendingIntents stay separate; intents that
        // differ only in extras would match, and FLAG_UPDATE_CURRENT would overwrite one's extras
        // with the other's.
        PendingIntent dayPendingIntent = PendingIntent.getActivity(
                context, 40211, dayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.rl_four_x_two_home, dayPendingIntent);

        Intent weekDayIntent = new Intent(context, MainActivity.class);
        // Tapping the forecast strip opens tab 2 rather than tab 0.
        weekDayIntent.putExtra("tab_index", 2);
        weekDayIntent.putExtra("city_id", mCityId);
        PendingIntent weekDayPendintIntent = PendingIntent.getActivity(
                context, 40212, weekDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.ll_four_x_two_days, weekDayPendintIntent);
    }

    private void updateCurrentWeather(WeatherInfo weatherInfo, RemoteViews rv) {
        if (ContextUtil.getMetaData(BaseApplication.getContext(),"APP_NAME").equals("halloween")){
        }
        Current current = weatherInfo.getCurrentWeather();
        // Today's entry supplies the day-or-night flag for the icon and the min/max range.
        Daily daily = weatherInfo.getDailyList().get(0);

        // set weather icon
        if (current.getWeatherType() == 0) {
            // Weather type 0 gets resource id -1 instead of an icon from WeatherIconUtil.
            rv.setImageViewResource(R.id.iv_widget_icon, -1);
        } else {
            // The icon depends on the weather type and on whether today's sun data says it is
            // daytime.
            int iconResId = WeatherIconUtil.INSTANCE.getWeatherIcon(current.getWeatherType(), daily.getSun().isDayTime());
            rv.setImageViewResource(R.id.iv_widget_icon, iconResId);
        }

        // set weather text
        if (TextUtils.isEmpty(current.getWeatherText())) {
            rv.setTextViewText(R.id.tv_widget_weather_text, "");
        } else {
            rv.setTextViewText(R.id.tv_widget_weather_text, current.getWeatherText());
        }

        // set temperature
        if (TextUtils.isEmpty(current.getTemperature())) {
            // A dash placeholder with a degree sign is shown when the temperature text is empty.
            rv.setTextViewText(R.id.tv_widget_temperature, "\u2014\u2014\u00b0");
        } else {
            rv.setTextViewText(R.id.tv_widget_temperature, current.getTemperature() + "\u00b0");
        }

        // set temperature min and max
        if (TextUtils.isEmpty(daily.getMinimum()) || TextUtils.isEmpty(daily.getMaximum())) {
            rv.setTextViewText(R.id.tv_widget_temperature_range, "");
        } else {
            // For example, minimum "12" and maximum "20" give "12°-20°"; both must be non-empty,
            // or the range is cleared.
            String range = daily.getMinimum() + "\u00b0" + "-"
                    + daily.getMaximum() + "\u00b0";
            rv.setTextViewText(R.id.tv_widget_temperature_range, range);
        }
    }

    private void updateDaysWeather(WeatherInfo weatherInfo, RemoteViews rv) {
        List<Daily> list = weatherInfo.getDailyList();

        // Needs at least four entries; with fewer, the strip keeps its layout defaults, since rv
        // is new on each update.
        if(list.size() < 4) {
            return;
        }

        // day weather : one
        Daily dailyFirst = list.get(0);

        rv.setTextViewText(R.id.tv_widget_week_day_one, dailyFirst.getWeekDay());
        if (dailyFirst.getWeatherIcon() == 0) {
            rv.setImageViewResource(R.id.iv_widget_day_icon_one, -1);
        } else {
            // The value from getWeatherIcon is used directly as a drawable resource id, unlike the
            // header icon, which is looked up through WeatherIconUtil.
            rv.setImageViewResource(R.id.iv_widget_day_icon_one, dailyFirst.getWeatherIcon());
        }
        if (TextUtils.isEmpty(dailyFirst.getMinimum()) || TextUtils.isEmpty(dailyFirst.getMaximum())) {
            rv.setTextViewText(R.id.tv_widget_day_temp_one, "\u2014\u2014");
        } else {
            // Uses a slash, unlike the header's hyphen: minimum "12" and maximum "20" give
            // "12°/20°".
            String range = dailyFirst.getMinimum() + "\u00b0" + "/"
                    + dailyFirst.getMaximum() + "\u00b0";
            rv.setTextViewText(R.id.tv_widget_day_temp_one, range);
        }


        // day weather : two
        Daily dailySecond = list.get(1);

        // The second slot repeats the first slot's rules for list index 1.
        rv.setTextViewText(R.id.tv_widget_week_day_two, dailySecond.getWeekDay());
        if (dailySecond.getWeatherIcon() == 0) {
            rv.setImageViewResource(R.id.iv_widget_day_icon_two, -1);
        } else {
            rv.setImageViewResource(R.id.iv_widget_day_icon_two, dailySecond.getWeatherIcon());
        }
        if (TextUtils.isEmpty(dailySecond.getMinimum()) || TextUtils.isEmpty(dailySecond.getMaximum())) {
            rv.setTextViewText(R.id.tv_widget_day_temp_two, "\u2014\u2014");
        } else {
            String range = dailySecond.getMinimum() + "\u00b0" + "/"
                    + dailySecond.getMaximum() + "\u00b0";
            rv.setTextViewText(R.id.tv_widget_day_temp_two, range);
        }

        // day weather : third
        Daily dailyThird = list.get(2);

        // The third slot repeats the same rules for list index 2.
        rv.setTextViewText(R.id.tv_widget_week_day_three, dailyThird.getWeekDay());
        if (dailyThird.getWeatherIcon() == 0) {
            rv.setImageViewResource(R.id.iv_widget_day_icon_three, -1);
        } else {
            rv.setImageViewResource(R.id.iv_widget_day_icon_three, dailyThird.getWeatherIcon());
        }
        if (TextUtils.isEmpty(dailyThird.getMinimum()) || TextUtils.isEmpty(dailyThird.getMaximum())) {
            rv.setTextViewText(R.id.tv_widget_day_temp_three, "\u2014\u2014");
        } else {
            String range = dailyThird.getMinimum() + "\u00b0" + "/"
                    + dailyThird.getMaximum() + "\u00b0";
            rv.setTextViewText(R.id.tv_widget_day_temp_three, range);
        }

        // day weather : fourth
        Daily dailyFourth = list.get(3);

        // The fourth slot uses index 3, the last entry guaranteed by the size check.
        rv.setTextViewText(R.id.tv_widget_week_day_four, dailyFourth.getWeekDay());
        if (dailyFourth.getWeatherIcon() == 0) {
            rv.setImageViewResource(R.id.iv_widget_day_icon_four, -1);
        } else {
            rv.setImageViewResource(R.id.iv_widget_day_icon_four, dailyFourth.getWeatherIcon());
        }
        if (TextUtils.isEmpty(dailyFourth.getMinimum()) || TextUtils.isEmpty(dailyFourth.getMaximum())) {
            rv.setTextViewText(R.id.tv_widget_day_temp_four, "\u2014\u2014");
        } else {
            String range = dailyFourth.getMinimum() + "\u00b0" + "/"
                    + dailyFourth.getMaximum() + "\u00b0";
            rv.setTextViewText(R.id.tv_widget_day_temp_four, range);
        }
    }
}
