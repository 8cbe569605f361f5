/*
 * Drives MainActivity through Robolectric. It covers start-up layout, the first-start path that
 * finds the phone's location, the fallbacks when location is refused, times out or has no
 * provider, the unit choice and the menu actions. Preconditions such as a saved city, granted
 * location or a stored unit are set before launch, because the screen reads them while it starts.
 * Results are checked through the intents of started activities, toasts, the widget refresh
 * broadcasts picked out by refreshBroadcasts, and view text.
 */
package com.ralsadex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsadex.mvp.utils.ToastUtils;
import com.ralsadex.widget.activity.AboutActivity;
import com.ralsadex.widget.activity.CityAddActivity;
import com.ralsadex.widget.activity.MainActivity;
import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.data.bizz.database.dao.CityInfoDao;
import com.ralsadex.widget.utils.SharePreferenceUtil;
import com.ralsadex.widget.utils.TemperatureUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void appStartsWithToolbarMenuStepsAndSavedUnit() throws Exception {
        // The refresh action is compared with a literal, so a change to the constant must be
        // matched here.
        assertEquals("com.weather.clock.widget.transparent.widget.APPWIDGET_UPDATE", BaseWidgetProvider.ACTION_REFRESH_DATA);
        ToastUtils.showShort("registered");
        assertEquals("registered", ShadowToast.getTextOfLatestToast());
        // Unit 1 is Fahrenheit: the unit test below stores 1 after clicking rb_setting_f. It is
        // set after startUp has reset it to 0 and before launch, so the F button starts checked.
        TemperatureUtil.setTemperatureType(1);
        // A saved city makes the screen start without locating.
        saveCity("101", "Beijing");

        MainActivity activity = launch(MainActivity.class, null);

        assertNotNull(activity.getSupportActionBar());
        // The toolbar menu item may not exist right after setup, so waitFor polls until
        // action_feedback can be found.
        waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_feedback) != null);
        assertTrue(text(activity, R.id.tv_step1).startsWith(activity.getString(R.string.step1)));
        // Step three ends with a space and the app name in quotes, and its first StyleSpan is bold
        // and begins at the opening quote. With a length of 40 and a quoted name of 10 characters,
        // the span starts at 30.
        Spanned step3 = (Spanned) ((TextView) activity.findViewById(R.id.tv_step3)).getText();
        String quotedName = "\"" + activity.getString(R.string.app_name) + "\"";
        assertTrue(step3.toString().endsWith(" " + quotedName));
        StyleSpan bold = step3.getSpans(0, step3.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(step3.length() - quotedName.length(), step3.getSpanStart(bold));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_f)).isChecked());
    }

    @Test
    public void firstStartLocatesNamesSavesAndRefreshesTheWidget() throws Exception {
        // Location permission and an enabled network provider send the screen down the locating
        // path and not the refused one.
        grantLocation();
        MainActivity activity = launch(MainActivity.class, null);
        assertTrue(text(activity, R.id.tv_city_name).startsWith(activity.getString(R.string.locating)));

        // The simulated position goes to the app, which asks the server for a city name. The
        // answer arrives off the main thread, so the name is awaited with waitFor.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location(39.95, 116.35));
        waitFor(() -> text(activity, R.id.tv_city_name).equals("Beijing"));

        // The saved current id is the city key plus a source digit, and the same id finds the
        // stored CityInfo.
        assertEquals("1010", SharePreferenceUtil.getCurrentCityID(app()));
        assertEquals("Beijing", new CityInfoDao(app()).get("1010").getCityName());
        // The first refresh broadcast asks the widget for weather data for the newly found city.
        Intent refresh = refreshBroadcasts().get(0);
        assertTrue(refresh.getBooleanExtra("is_need_weather_data", false));
        assertEquals("1010", refresh.getStringExtra("city_id"));
        // The refresh icon is hidden after a successful locate; the failure tests expect it
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_refresh_icon).getVisibility());
    }

    @Test
    public void laterStartShowsTheSavedCityWithoutLocating() {
        // With a city already saved, its name shows at once, the refresh carries the saved id 1010
        // for key 112, and no other activity is started.
        saveCity("112", "London");
        MainActivity activity = launch(MainActivity.class, null);

        assertEquals("London", text(activity, R.id.tv_city_name));
        assertEquals("1120", refreshBroadcasts().get(0).getStringExtra("city_id"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLocationReportsFailureAndOpensCityChoice() {
        // Without grantLocation, permission is missing and the screen fails at once: a toast, the
        // failure text, a visible refresh icon, and city choice opened with is_need_location
        // false.
        MainActivity activity = launch(MainActivity.class, null);

        String failed = activity.getString(R.string.location_failed);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(activity, R.id.tv_city_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_refresh_icon).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityAddActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("is_need_location", false));
    }

    @Test
    public void locatingGivesUpAfterTenSeconds() {
        grantLocation();
        MainActivity activity = launch(MainActivity.class, null);
        assertTrue(text(activity, R.id.tv_city_name).startsWith(activity.getString(R.string.locating)));

        // idleFor moves the main looper's clock ten seconds ahead, so the screen's locating time
        // limit runs out without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.location_failed), text(activity, R.id.tv_city_name));
        assertEquals(CityAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noProviderShowsTheLocationSettingsDialog() {
        grantLocation();
        // grantLocation has just enabled the network provider, so both providers are switched off
        // here to leave none at all.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(MainActivity.class, null);
        // The latest dialog is the one asking to open location settings, and no activity starts
        // until it is answered.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the failure waits for the dialog's answer
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The settings button starts the system location settings screen.
        dialog.findViewById(R.id.tv_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Cancel then reports the failure and opens city choice once; the final assertNull shows
        // nothing else was started.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(activity.getString(R.string.location_failed), text(activity, R.id.tv_city_name));
        assertEquals(CityAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void choosingAUnitSavesItAndRedrawsTheWidget() {
        saveCity("101", "Beijing");
        MainActivity activity = launch(MainActivity.class, null);
        // startUp reset the unit to 0, so Celsius starts checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_c)).isChecked());
        // The count is taken after launch because launch itself already sends refresh broadcasts;
        // the click must add exactly one.
        int before = refreshBroadcasts().size();

        activity.findViewById(R.id.rb_setting_f).performClick();

        // The unit is read straight from its preferences file and key, where 1 stands for
        // Fahrenheit.
        assertEquals(1, app().getSharedPreferences(TemperatureUtil.TEMPERATURE_SETTING, 0).getInt(TemperatureUtil.CURRENT_TYPE, 0));
        assertEquals(before + 1, refreshBroadcasts().size());
    }

    @Test
    public void menuOpensAboutStorePageAndMail() {
        saveCity("101", "Beijing");
        MainActivity activity = launch(MainActivity.class, null);

        // Robolectric records the started intent but does not open the screen, so AboutActivity is
        // launched separately to check its version text.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AboutActivity about = launch(AboutActivity.class, null);
        assertEquals(activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, text(about, R.id.tv_about_version));
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        // Rate us starts a view intent on a market URI carrying the package name.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback starts a SENDTO intent with a mailto URI.
        assertEquals("mailto", mail.getData().getScheme());

        // nothing on the phone takes market: or mail: the web store page opens, and a toast tells
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity).clickMenuItem(R.id.action_rateus);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals("No found email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketLinkAndCityRowOpenTheirScreens() {
        saveCity("101", "Beijing");
        MainActivity activity = launch(MainActivity.class, null);

        // The market link starts an intent with the market scheme.
        activity.findViewById(R.id.to_market).performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // Runs the main-thread work queued by the first click before the city row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rl_location).performClick();
        Intent cityChoice = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityAddActivity.class.getName(), cityChoice.getComponent().getClassName());
        // Opening city choice from the row asks it to locate, unlike the failure paths, which pass
        // false.
        assertTrue(cityChoice.getBooleanExtra("is_need_location", false));
    }
}
