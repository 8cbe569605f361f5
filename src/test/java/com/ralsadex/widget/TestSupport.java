/*
 * Base class holding the shared steps of the Robolectric tests. Its JUnit hooks start one local
 * weather server per JVM, wait for background Rx threads left by earlier work, reset the unit
 * before each test, and destroy launched activities and remove served paths after it. The helpers
 * serve JSON at a path, launch activities, poll the main looper, read view text, and set up
 * location, a saved city and the filtering of refresh broadcasts. The server, controller list and
 * served-path list are static, so they are shared by every test class in the JVM; only the server
 * outlives a test.
 */
package com.ralsadex.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.utils.SharePreferenceUtil;
import com.ralsadex.widget.utils.TemperatureUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/** Shared steps of the tests: the stand-in server, the app's start, the phone's location. */
public abstract class TestSupport {

    /**
     * Created on the first startUp and never stopped here; each test adds and removes contexts on
     * the same instance.
     */
    static HttpServer server;
    /**
     * Every controller made by launch in the current test, destroyed and cleared in finishScreens.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Paths added by serve, removed after each test so one test's answers never reach the next.
     */
    private static final List<String> served = new ArrayList<>();

    /** Robolectric's AppWidgetManager leaves updateAppWidget(ComponentName, RemoteViews) empty. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManagerShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes the provider-wide call on to the id-array form, using the ids placed for that
            // provider, so the shadow records the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Starts the stand-in server once, waits for the app's background start-up, resets the unit. */
    @Before
    public void startUp() throws Exception {
        if (server == null) {
            try {
                // Fixed port and a city CSV path relative to the working directory.
                server = WeatherServer.start(WeatherServer.DEFAULT_PORT, Paths.get("stubs/weather-server/cities.csv"));
            } catch (BindException e) {
                // A taken port is turned into an AssertionError that names the port, instead of a
                // bare BindException.
                throw new AssertionError("port " + WeatherServer.DEFAULT_PORT + " is taken", e);
            }
        }
        // Waits until no thread named RxNewThreadScheduler is alive, so background work started
        // earlier is finished first; waitFor fails after ten seconds.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("RxNewThreadScheduler")));
        // Every test starts with unit 0; tests that need another unit set it after this.
        TemperatureUtil.setTemperatureType(0);
    }

    /** Destroys what launch started, so no screen stays registered on the bus; drops served answers. */
    @After
    public void finishScreens() {
        for (ActivityController<?> controller : controllers) {
            // Skips activities that a test already destroyed itself, so destroy is never driven
            // twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        controllers.clear();
        // Removes each path added by serve, so the server is left with only its own contexts.
        for (String path : served) server.removeContext(path);
        served.clear();
    }

    /** An answer made for the test, served at one path until the test ends. */
    static void serve(String path, String json) {
        // Each request gets status 200, an exact content length and the fixed JSON body in UTF-8.
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        served.add(path);
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup runs create, start, resume and visible; a null intent lets Robolectric build a
        // default one.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs main-thread work until the condition holds, for answers that come from the server. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit uses the wall clock, since answers come from real server threads,
        // not from the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so results posted from background threads are
            // applied before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in 10 s");
            // The short sleep lets background threads move on between polls.
            Thread.sleep(20);
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void grantLocation() {
        // Grants both location permissions and enables only the network provider; GPS is left as
        // it is.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The phone knows where it is, as after an earlier fix. */
    static void lastKnownAt(double latitude, double longitude) {
        grantLocation();
        shadowOf(app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(latitude, longitude));
    }

    /** A city chosen earlier: stored as the app stores it, under location id + source type. */
    static CityInfo saveCity(String key, String name) {
        CityInfo city = new CityInfo();
        city.setLocationId(key);
        city.setCityName(name);
        new CityInfoDao(app()).add(city);
        // The current id is the key plus 0, so key 101 is stored as 1010.
        SharePreferenceUtil.saveCurrentCityID(app(), key + "0");
        return city;
    }

    static List<Intent> refreshBroadcasts() {
        List<Intent> refreshes = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Picks out only broadcasts whose action is the package name plus the widget update
            // suffix, among all broadcasts recorded in the test.
            if (intent.getAction().equals(app().getPackageName() + ".widget.APPWIDGET_UPDATE")) refreshes.add(intent);
        }
        return refreshes;
    }
}
