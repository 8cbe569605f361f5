/*
 * Tests the four-by-two day widget from end to end. Placing a widget through the shadow
 * AppWidgetManager asks for WidgetService, which fetches weather for the saved city from the local
 * server, stores it through CityInfoDao and redraws the widget, whose views are read back from the
 * shadow. The tests cover the hourly refresh, the minute tick, a unit change from the main screen,
 * placeholders without a city, stopping the service when the last widget goes, a failed fetch,
 * today's range stretching to the current temperature, and icon lookup. Clock checks accept either
 * of two minutes, since the minute can turn between drawing and checking.
 */
package com.ralsadex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsadex.widget.activity.MainActivity;
import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.appwidget.FourXTwoDayWidgetProvider;
import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.weather.Daily;
import com.ralsadex.widget.logic.model.weather.WeatherInfo;
import com.ralsadex.widget.service.BaseService;
import com.ralsadex.widget.service.WidgetService;
import com.ralsadex.widget.utils.WeatherIconUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends TestSupport {

    /**
     * Suffixes of the four day-slot view ids, joined to a base name and resolved by id.
     */
    private static final String[] SLOTS = {"one", "two", "three", "four"};

    private static int placeWidget() {
        // Places a widget for the provider with its layout and returns the new widget id; the
        // provider then asks for the service, whose intent startService reads.
        return shadowOf(AppWidgetManager.getInstance(app()))
                .createWidget(FourXTwoDayWidgetProvider.class, R.layout.widget_four_x_two_day);
    }

    private static View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    private static int id(String name) {
        // getIdentifier finds the slot views by name and returns 0 if no such id exists.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    /** Starts the service the way the placed widget asked for it. */
    private static ServiceController<WidgetService> startService() {
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the recorded intent and delivers it with flags 0 and start id 1.
        return Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
    }

    private static CityInfo fetched(String cityId) throws InterruptedException {
        CityInfoDao dao = new CityInfoDao(app());
        // Polls until weather data is stored. dao.get must find the city, which saveCity has
        // added.
        waitFor(() -> dao.get(cityId).getWeatherData() != null);
        return dao.get(cityId);
    }

    /** The time and date line as the widget draws them now in the given zone. */
    private static String clock(TimeZone zone) {
        Date now = new Date();
        Calendar local = Calendar.getInstance(zone);
        local.setTime(now);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so minus one indexes week_days from Sunday;
        // Thursday is 5 and reads index 4.
        String weekDay = app().getResources().getStringArray(R.array.week_days)[local.get(Calendar.DAY_OF_WEEK) - 1];
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // The date has a two-digit day and an unpadded month, so day 7 of month 3 is 07/3.
        SimpleDateFormat date = new SimpleDateFormat("dd/M");
        time.setTimeZone(zone);
        date.setTimeZone(zone);
        return time.format(now) + " " + weekDay + " " + date.format(now);
    }

    /** The drawn clock: the minute it was drawn in, which may have just turned. */
    private static void assertClock(String drawnAfter, View view, TimeZone zone) {
        String drawn = text(view, R.id.tv_widget_time) + " " + text(view, R.id.tv_widget_date);
        // drawnAfter is worked out before the drawing and clock(zone) after it, so one of the two
        // minutes must match what is drawn.
        assertTrue(drawn, Arrays.asList(drawnAfter, clock(zone)).contains(drawn));
    }

    @Test
    public void widgetShowsTheChosenCitysWeatherAndFollowsUnitAndClock() throws Exception {
        // four days from Thursday 17 December 2026, 07:00 at UTC+08
        String[][] ranges = {{"3.6", "12.2"}, {"-1.5", "6.5"}, {"0.4", "8.8"}, {"2.5", "9.5"}};
        // Builds four days of JSON, each 86400 seconds after the one before, taking its minimum
        // and maximum from ranges and sharing one icon and one set of sun fields.
        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 4; day++) {
            days.append(day > 0 ? "," : "").append("{\"EpochDate\":").append(1797462000L + day * 86400)
                    .append(",\"Temperature\":{\"Minimum\":{\"Value\":").append(ranges[day][0])
                    .append("},\"Maximum\":{\"Value\":").append(ranges[day][1]).append("}},\"Day\":{\"Icon\":7},")
                    .append("\"Sun\":{\"Rise\":\"2026-12-17T07:30:00+08:00\",\"EpochRise\":1797463800,\"EpochSet\":1797498000}}");
        }
        serve("/weather/101", "{\"data\":{\"Current\":{\"WeatherText\":\"Overcast\",\"WeatherIcon\":7,"
                + "\"Temperature\":{\"Metric\":{\"Value\":10.4}}},\"Daily\":[" + days + "]}}");
        saveCity("101", "Beijing");
        int widgetId = placeWidget();
        // peek leaves the start intent in place for startService, after checking that it carries
        // the saved city id.
        assertEquals("1010", shadowOf(app()).peekNextStartedService().getStringExtra(BaseService.CITY_ID));
        ServiceController<WidgetService> service = startService();

        CityInfo city = fetched("1010");
        // The zone is stored as +08, matching the offset in Sun.Rise, as the -05 case in a later
        // test also shows.
        assertEquals("+08", city.getTimeZone());
        assertEquals(Locale.getDefault().getLanguage(), city.getLanguage());
        // The refresh time must fall within the last minute.
        assertTrue(System.currentTimeMillis() - city.getRefreshTime() < 60000);
        // After 59 simulated minutes the refresh time is unchanged; after one more it must move
        // on, which pins the refresh to the hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(city.getRefreshTime(), new CityInfoDao(app()).get("1010").getRefreshTime());
        TimeZone cityZone = TimeZone.getTimeZone("GMT+08");
        // Worked out before the hourly redraw, so assertClock accepts this minute or the one
        // current at the check.
        String drawnAfter = clock(cityZone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> new CityInfoDao(app()).get("1010").getRefreshTime() > city.getRefreshTime());
        View view = widget(widgetId);
        waitFor(() -> !text(view, R.id.tv_widget_weather_text).isEmpty());

        assertClock(drawnAfter, view, cityZone);
        assertEquals("Overcast", text(view, R.id.tv_widget_weather_text));
        // The expected values match round-half-to-even: 10.4 gives 10, 3.6 gives 4, 6.5 gives 6,
        // 2.5 gives 2, 9.5 gives 10 and -1.5 gives -2.
        assertEquals("10°", text(view, R.id.tv_widget_temperature));
        assertEquals("4°-12°", text(view, R.id.tv_widget_temperature_range));
        assertNotNull(((ImageView) view.findViewById(R.id.iv_widget_icon)).getDrawable());
        // Week-day labels expected for the four EpochDate values in the city's zone.
        String[] weekDays = {"Thu", "Fri", "Sat", "Sun"};
        String[] celsius = {"4°/12°", "-2°/6°", "0°/9°", "2°/10°"};
        for (int day = 0; day < 4; day++) {
            assertEquals(weekDays[day], text(view, id("tv_widget_week_day_" + SLOTS[day])));
            assertEquals(celsius[day], text(view, id("tv_widget_day_temp_" + SLOTS[day])));
            assertNotNull(((ImageView) view.findViewById(id("iv_widget_day_icon_" + SLOTS[day]))).getDrawable());
        }

        // the clock moves on with the minute
        ((TextView) view.findViewById(R.id.tv_widget_time)).setText("--:--");
        // The time text was just overwritten with a marker, so waitFor can see when the tick
        // redraws it; the expected minute is taken before the broadcast.
        String tickedAfter = clock(cityZone);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> !text(view, R.id.tv_widget_time).equals("--:--"));
        assertClock(tickedAfter, view, cityZone);

        // switching to F on the main screen redraws in Fahrenheit, converted before rounding
        MainActivity main = launch(MainActivity.class, null);
        // Clicking F on the main screen saves unit 1 and sends a refresh; the service redraws off
        // the main thread, so the new text is awaited.
        main.findViewById(R.id.rb_setting_f).performClick();
        waitFor(() -> text(view, R.id.tv_widget_temperature).equals("51°"));
        // Converting first gives 10.4 to 50.72, then 51, and 3.6 to 38.48, then 38; rounding first
        // would have given 50 and 39.
        assertEquals("38°-54°", text(view, R.id.tv_widget_temperature_range));
        assertEquals("38°/54°", text(view, R.id.tv_widget_day_temp_one));
        service.destroy();
    }

    @Test
    public void withoutCityTheWidgetDrawsPlaceholdersAndOpensTheMainScreen() throws Exception {
        int widgetId = placeWidget();
        // No city is saved, so the widget draws in the default zone; the expected minute is taken
        // before the refresh broadcast.
        String drawnAfter = clock(TimeZone.getDefault());
        app().sendBroadcast(new Intent(BaseWidgetProvider.ACTION_REFRESH_DATA));
        View view = widget(widgetId);
        // Placeholder temperature is two em dashes and a degree sign, with empty weather text and
        // range.
        waitFor(() -> text(view, R.id.tv_widget_temperature).equals("\u2014\u2014\u00b0"));
        assertClock(drawnAfter, view, TimeZone.getDefault());
        assertEquals("", text(view, R.id.tv_widget_weather_text));
        assertEquals("", text(view, R.id.tv_widget_temperature_range));

        // A click on the widget's root layout starts MainActivity.
        view.findViewById(R.id.rl_four_x_two_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheLastWidgetStopsTheService() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int widgetId = placeWidget();
        AppWidgetProvider provider = shadowOf(manager).getAppWidgetProviderFor(widgetId);
        // onUpdate is called directly; with the widget still placed, no service is stopped.
        provider.onUpdate(app(), manager, new int[]{widgetId});
        assertNull(shadowOf(app()).getNextStoppedService());

        // the home screen drops the widget, then tells its provider
        Field widgets = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        widgets.setAccessible(true);
        ((Map<?, ?>) widgets.get(shadowOf(manager))).remove(widgetId);
        provider.onDeleted(app(), new int[]{widgetId});
        assertEquals(WidgetService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void failedFetchShowsAToast() throws Exception {
        // The fetch for this city fails, and the failure toast arrives off the main thread, so it
        // is awaited with waitFor.
        saveCity("999", "Nowhere");
        placeWidget();
        startService();
        waitFor(() -> "Load weather info failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void todaysRangeStretchesToTheCurrentTemperatureAndTheZoneComesFromSunrise() throws Exception {
        // One day with minimum 20, maximum 29 and a sunrise offset of -05:00, served to two cities
        // with different current temperatures.
        String day = "{\"EpochDate\":1797480000,\"Temperature\":{\"Minimum\":{\"Value\":20.0},\"Maximum\":{\"Value\":29.0}},"
                + "\"Day\":{\"Icon\":1},\"Sun\":{\"Rise\":\"2026-12-17T07:12:00-05:00\",\"EpochRise\":1797509520,\"EpochSet\":1797544800}}";
        serve("/weather/900", "{\"data\":{\"Current\":{\"WeatherIcon\":1,\"Temperature\":{\"Metric\":{\"Value\":31.4}}},\"Daily\":[" + day + "]}}");
        serve("/weather/901", "{\"data\":{\"Current\":{\"WeatherIcon\":1,\"Temperature\":{\"Metric\":{\"Value\":17.0}}},\"Daily\":[" + day + "]}}");
        // A current 31.4 above the maximum raises it to 31, and a current 17.0 below the minimum
        // lowers it to 17; the other end stays as served.
        List<String> hotRange = Arrays.asList("20", "31");
        List<String> coldRange = Arrays.asList("17", "29");

        // The two cities run one after the other. Each saveCity replaces the current id, and each
        // placed widget records a new start intent for startService.
        for (String key : new String[]{"900", "901"}) {
            saveCity(key, "Test city");
            placeWidget();
            startService();
            CityInfo city = fetched(key + "0");
            // The stored JSON is read back with Gson to get today's origin minimum and maximum as
            // strings.
            Daily today = new Gson().fromJson(city.getWeatherData(), WeatherInfo.class).getDailyList().get(0);
            assertEquals(key.equals("900") ? hotRange : coldRange, Arrays.asList(today.getOriginMinimum(), today.getOriginMaximum()));
            assertEquals("-05", city.getTimeZone());
        }
    }

    @Test
    public void iconsFollowDayAndNight() {
        WeatherIconUtil icons = WeatherIconUtil.INSTANCE;
        // Code 7 has separate day and night icons; code 1 uses the sunny icon even at night, code
        // 33 uses clear by day, and codes 9 and 45 give 0, meaning no icon.
        assertEquals(R.mipmap.cloudy, icons.getWeatherIcon(7, true));
        assertEquals(R.mipmap.cloudy_night, icons.getWeatherIcon(7, false));
        assertEquals(R.mipmap.sunny, icons.getWeatherIcon(1, false));
        assertEquals(R.mipmap.clear, icons.getWeatherIcon(33, true));
        assertEquals(0, icons.getWeatherIcon(9, true));
        assertEquals(0, icons.getWeatherIcon(45, true));
    }
}
