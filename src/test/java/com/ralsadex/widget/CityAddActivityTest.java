/*
 * Robolectric tests that drive the city choice screen through its location row, search field, list
 * and delete button, and check what a pick sends on. Every test listens on the singleton
 * RxBusHelper under "change_city_response", collecting picked cities in order. Server answers,
 * locations and waiting come from TestSupport helpers. The assertions fix the timing the screen
 * must keep, such as a search firing half a second after the last key.
 */
package com.ralsadex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsadex.mvp.utils.RxBusHelper;
import com.ralsadex.widget.activity.CityAddActivity;
import com.ralsadex.widget.activity.MainActivity;
import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class CityAddActivityTest extends TestSupport {

    private final List<CityInfo> picked = new ArrayList<>();
    private Observable<CityInfo> pickedObservable;

    @Before
    public void listenForPicks() {
        // The bus is a singleton, so this listener must be unregistered after each test, or it
        // would keep collecting into an earlier test's list.
        pickedObservable = RxBusHelper.get().register("change_city_response", CityInfo.class, picked::add);
    }

    @After
    public void stopListening() {
        RxBusHelper.get().unregister("change_city_response", pickedObservable);
    }

    private static CityAddActivity locatingScreen() {
        // The is_need_location extra makes the screen show its location row, as the first test
        // asserts.
        return launch(CityAddActivity.class,
                new Intent(app(), CityAddActivity.class).putExtra("is_need_location", true));
    }

    private static void type(CityAddActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    private static RecyclerView list(CityAddActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_city_list);
    }

    @Test
    public void locatedCityShowsAndTappingItsRowPicksIt() throws Exception {
        // A last known position lets locating succeed. Once the name arrives the refresh icon is
        // gone, and tapping the row picks the city with location id "110" and source type 0, then
        // finishes the screen.
        lastKnownAt(52.5, 13.4);
        CityAddActivity activity = locatingScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_location).getVisibility());

        waitFor(() -> text(activity, R.id.tv_location_city_name).equals("Berlin"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_refresh_icon).getVisibility());

        activity.findViewById(R.id.ll_location).performClick();
        assertEquals("110", picked.get(0).getLocationId());
        assertEquals(0, picked.get(0).getSourceType());
        assertTrue(activity.isFinishing());

        // an answer whose list of supplemental areas is empty keeps the city's own name
        serve("/cities/geoposition", "{\"data\":{\"Key\":\"120\",\"LocalizedName\":\"Reykjavik\","
                + "\"SupplementalAdminAreas\":[],\"Details\":{\"CanonicalLocationKey\":\"120\"}}}");
        // A fresh screen picks up the newly served answer for the new position.
        lastKnownAt(64.1, -21.9);
        CityAddActivity again = locatingScreen();
        waitFor(() -> text(again, R.id.tv_location_city_name).equals("Reykjavik"));
    }

    @Test
    public void failedLocationShowsFailureAndTheRefreshIconLocatesAgain() throws Exception {
        // With no position set, locating is expected to fail: the row shows location_failed and
        // tapping it picks nothing.
        CityAddActivity activity = locatingScreen();
        String failed = activity.getString(R.string.location_failed);
        assertEquals(failed, text(activity, R.id.tv_location_city_name));
        activity.findViewById(R.id.ll_location).performClick();
        assertTrue(picked.isEmpty());

        grantLocation();
        // Once location is granted, tapping refresh must clear the name and start the spin at
        // once; the simulated fix then resolves to Tokyo.
        activity.findViewById(R.id.iv_refresh_icon).performClick();
        assertEquals("", text(activity, R.id.tv_location_city_name));
        assertNotNull(activity.findViewById(R.id.iv_refresh_icon).getAnimation());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location(35.6, 139.7));
        waitFor(() -> text(activity, R.id.tv_location_city_name).equals("Tokyo"));
    }

    @Test
    public void searchListsMatchingCitiesHalfASecondAfterTheLastKey() throws Exception {
        CityAddActivity activity = launch(CityAddActivity.class, null);
        // Two keys, then 450 ms of looper time. The sleep gives any request started on another
        // thread real time to answer, and idle runs what it posted, so an empty list proves no
        // search fired before 500 ms had passed since the last key.
        type(activity, "b");
        type(activity, "bE");
        // The delete button appears as soon as the field has text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_del).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(activity).getAdapter().getItemCount());

        // The last 50 ms reach the half second, and the two matches are then listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder first = list(activity).findViewHolderForAdapterPosition(0);
        assertEquals("Beijing", text(first.itemView, R.id.tv_city_item_name));
        // The first row's area text is expected to equal its name.
        assertEquals("Beijing", text(first.itemView, R.id.tv_city_item_administrativeArea));
        assertEquals("Berlin", text(list(activity).findViewHolderForAdapterPosition(1).itemView, R.id.tv_city_item_name));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tips).getVisibility());

        // a row without a name shows no text, not what its recycled view showed before
        serve("/cities/search", "{\"data\":[{\"Key\":\"130\",\"LocalizedName\":\"\",\"AdministrativeArea\":{\"LocalizedName\":\"Nowhere\"}}]}");
        type(activity, "bel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder unnamed = list(activity).findViewHolderForAdapterPosition(0);
        // Both texts must be empty, even though the answer names an area.
        assertEquals("", text(unnamed.itemView, R.id.tv_city_item_name));
        assertEquals("", text(unnamed.itemView, R.id.tv_city_item_administrativeArea));

        // Delete empties the list and the field, and hides itself.
        activity.findViewById(R.id.btn_del).performClick();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals("", text(activity, R.id.et_search));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void searchTellsWhenNothingMatchesOrTheNetworkIsDown() throws Exception {
        CityAddActivity activity = launch(CityAddActivity.class, null);
        type(activity, "Atlantis");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> activity.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.add_city_no_results), text(activity, R.id.tv_tips));

        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(activity, "Paris");
        // With no network the tip shows network_error straight away, without the half-second wait,
        // and no search fills the list afterwards.
        assertEquals(activity.getString(R.string.network_error), text(activity, R.id.tv_tips));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list(activity).getAdapter().getItemCount());

        // Emptying the field hides the delete button.
        type(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void touchingTheListHidesTheKeyboard() {
        CityAddActivity activity = launch(CityAddActivity.class, null);
        InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.findViewById(R.id.et_search), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10) on the list is enough to hide the keyboard.
        list(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void pickedCityReachesTheMainScreenWhichShowsSavesAndAnnouncesIt() throws Exception {
        // A saved city and an open main screen let the pick be checked from end to end.
        saveCity("101", "Beijing");
        MainActivity main = launch(MainActivity.class, null);
        CityAddActivity activity = launch(CityAddActivity.class, null);
        type(activity, "paris");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);

        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals("Paris", text(main, R.id.tv_city_name));
        // "1110" is the picked city's location id with its source type appended, the id
        // CityInfoDao.add stores it under.
        assertEquals("1110", SharePreferenceUtil.getCurrentCityID(app()));
        assertEquals("Paris", new CityInfoDao(app()).get("1110").getCityName());
        List<Intent> refreshes = refreshBroadcasts();
        // Only the latest refresh broadcast is checked, since earlier ones may have been sent.
        assertEquals("1110", refreshes.get(refreshes.size() - 1).getStringExtra("city_id"));
    }
}
