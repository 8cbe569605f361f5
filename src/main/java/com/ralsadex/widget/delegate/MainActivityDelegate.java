/*
 * Controller for the main screen that fills in step instructions, the temperature unit choice and
 * the current city. initWidget must run after the views are bound, since it writes to them. It
 * restores the saved unit into the radio group before attaching the change listener. When the unit
 * changes, the listener saves the new type and broadcasts a widget refresh. Clicks open the market
 * page or the city picker.
 */
package com.ralsadex.widget.delegate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralsadex.mvp.view.AppDelegate;
import com.ralsadex.widget.R;
import com.ralsadex.widget.activity.CityAddActivity;
import com.ralsadex.widget.appwidget.BaseWidgetProvider;
import com.ralsadex.widget.utils.TemperatureUtil;

/**
 * Main Activity View Controller
 */

public class MainActivityDelegate extends AppDelegate {

    /**
     * Filled by MainActivityDelegate$$ViewBinder before initWidget runs; null after unbinding.
     */
    @BindView(R.id.tv_step1)
    TextView tvStep1;
    @BindView(R.id.tv_step2)
    TextView tvStep2;
    @BindView(R.id.tv_step3)
    TextView tvStep3;
    @BindView(R.id.tv_step4)
    TextView tvStep4;
    @BindView(R.id.tv_city_name)
    TextView tvCityName;
    @BindView(R.id.rb_setting_f)
    RadioButton rbSettingF;
    @BindView(R.id.rb_setting_c)
    RadioButton rbSettingC;
    @BindView(R.id.rg_setting_temp_unit)
    RadioGroup rgSettingTempUnit;
    @BindView(R.id.to_market)
    TextView toMarket;
    @BindView(R.id.iv_refresh_icon)
    ImageView ivRefreshIcon;

    /**
     * Layout that must contain every id bound here plus rl_location.
     */
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Resources res = getActivity().getResources();
        String text1 = res.getString(R.string.step1) + res.getString(R.string.step1_content);
        tvStep1.setText(text1);
        String text2 = res.getString(R.string.step2) + res.getString(R.string.step2_content);
        tvStep2.setText(text2);
        // Quoting the app name makes its length include the two quote marks, which the bold span
        // below relies on.
        String appName = "\"" + res.getString(R.string.app_name) + "\"";
        String text3 = res.getString(R.string.step3) + res.getString(R.string.step3_content) + " " + appName;
        tvStep3.setText(text3);
        SpannableStringBuilder spb = new SpannableStringBuilder(text3);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The span starts where the quoted name begins at the end of text3; for example, a text3
        // of 30 characters with a 5-character quoted name gives start 25, bolding characters 25 to
        // 29.
        int start = text3.length() - appName.length();
        // With EXCLUSIVE_INCLUSIVE, text later appended at the end would also be bold, while text
        // inserted before start would not.
        spb.setSpan(styleSpan, start, text3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvStep3.setText(spb);
        String text4 = res.getString(R.string.step4) + res.getString(R.string.step4_content);
        tvStep4.setText(text4);
        // Type 0 selects Celsius; any other value selects Fahrenheit, matching the values the
        // listener saves.
        if (TemperatureUtil.getTemperatureType() == 0) {
            rgSettingTempUnit.check(rbSettingC.getId());
        } else {
            rgSettingTempUnit.check(rbSettingF.getId());
        }
        // The listener is attached only after the initial check, so restoring the saved unit does
        // not save it again or broadcast a refresh.
        setTempUnitCheckedChangedListener();
    }

    /**
     * set city name in view
     *
     * @param cityName city name text
     */
    public void setCityName(String cityName) {
        // cityName must not be null, since equals is called on it.
        String text = getActivity().getResources().getString(R.string.location_failed);

        // The refresh icon appears only when the shown text is exactly the localized
        // location-failed message.
        if (cityName.equals(text)) {
            ivRefreshIcon.setVisibility(View.VISIBLE);
        } else {
            ivRefreshIcon.setVisibility(View.GONE);
        }

        tvCityName.setText(cityName);
    }

    /**
     * temperature unit setting checked changed listener
     */
    public void setTempUnitCheckedChangedListener() {
        rgSettingTempUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Fahrenheit saves type 1; any other checked id, including Celsius, saves 0.
                if (checkedId == rbSettingF.getId()) {
                    TemperatureUtil.setTemperatureType(1);
                } else {
                    TemperatureUtil.setTemperatureType(0);
                }

                Log.e("TAG", "更新widget for temp");
                // The broadcast asks the widget providers to redraw with the new unit.
                Intent intent = new Intent(BaseWidgetProvider.ACTION_REFRESH_DATA);
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * open the developer page in the market app, falling back to the web store
     */
    private void gotoGooglePlay() {
        // The market URI opens a store app when one is installed; otherwise the same page opens
        // through the web URL.
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=Sample Studio")));
        } catch (ActivityNotFoundException anfe) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio")));
        }
    }

    @OnClick(R.id.to_market)
    public void onClick() {
        gotoGooglePlay();
    }

    @OnClick(R.id.rl_location)
    public void onCityClick() {
        // The is_need_location extra tells CityAddActivity that a location is wanted.
        Intent intent = new Intent(getActivity(), CityAddActivity.class);
        intent.putExtra("is_need_location", true);
        getActivity().startActivity(intent);
    }
}
