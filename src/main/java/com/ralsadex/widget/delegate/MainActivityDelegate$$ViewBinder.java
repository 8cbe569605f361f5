/*
 * Binds the MainActivityDelegate's views to its fields and wires two clicks through Butterknife's
 * Finder. bind looks up each view in source, casts it into the target field, and attaches
 * debounced click listeners that call the target's onClick and onCityClick. The returned
 * InnerUnbinder keeps the two clicked views so that a single later unbind call can remove their
 * listeners and clear every bound field.
 */
package com.ralsadex.widget.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.widget.R;

/**
 * T is bounded by MainActivityDelegate so the binder can write that class's package-private fields
 * directly.
 */
public class MainActivityDelegate$$ViewBinder<T extends MainActivityDelegate> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so
    // every id below must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_step1, "field 'tvStep1'");
    target.tvStep1 = finder.castView(view, R.id.tv_step1, "field 'tvStep1'");
    view = finder.findRequiredView(source, R.id.tv_step2, "field 'tvStep2'");
    target.tvStep2 = finder.castView(view, R.id.tv_step2, "field 'tvStep2'");
    view = finder.findRequiredView(source, R.id.tv_step3, "field 'tvStep3'");
    target.tvStep3 = finder.castView(view, R.id.tv_step3, "field 'tvStep3'");
    view = finder.findRequiredView(source, R.id.tv_step4, "field 'tvStep4'");
    target.tvStep4 = finder.castView(view, R.id.tv_step4, "field 'tvStep4'");
    view = finder.findRequiredView(source, R.id.tv_city_name, "field 'tvCityName'");
    target.tvCityName = finder.castView(view, R.id.tv_city_name, "field 'tvCityName'");
    view = finder.findRequiredView(source, R.id.rb_setting_f, "field 'rbSettingF'");
    target.rbSettingF = finder.castView(view, R.id.rb_setting_f, "field 'rbSettingF'");
    view = finder.findRequiredView(source, R.id.rb_setting_c, "field 'rbSettingC'");
    target.rbSettingC = finder.castView(view, R.id.rb_setting_c, "field 'rbSettingC'");
    view = finder.findRequiredView(source, R.id.rg_setting_temp_unit, "field 'rgSettingTempUnit'");
    target.rgSettingTempUnit = finder.castView(view, R.id.rg_setting_temp_unit, "field 'rgSettingTempUnit'");
    // The description names both the field and the method because this one view feeds a field and
    // a click handler.
    view = finder.findRequiredView(source, R.id.to_market, "field 'toMarket' and method 'onClick'");
    target.toMarket = finder.castView(view, R.id.to_market, "field 'toMarket'");
    unbinder.toMarketView = view;
    // The debouncing listener drops a second click that arrives while one is still being handled,
    // so rapid taps open the market only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_refresh_icon, "field 'ivRefreshIcon'");
    target.ivRefreshIcon = finder.castView(view, R.id.iv_refresh_icon, "field 'ivRefreshIcon'");
    // rl_location has no field; it is looked up only to hang the city click on it.
    view = finder.findRequiredView(source, R.id.rl_location, "method 'onCityClick'");
    unbinder.locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCityClick();
      }
    });
    // Callers must keep this unbinder and call unbind when the views go away.
    return unbinder;
  }

  /**
   * Overridable hook so a subclass can return its own unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind and the views whose listeners must be detached.
   */
  protected static class InnerUnbinder<T extends MainActivityDelegate> implements Unbinder {
    private T target;

    View toMarketView;

    View locationView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because the target was set to null by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the target here is what makes the guard above detect repeated unbinding.
      target = null;
    }

    protected void unbind(T target) {
      target.tvStep1 = null;
      target.tvStep2 = null;
      target.tvStep3 = null;
      target.tvStep4 = null;
      target.tvCityName = null;
      target.rbSettingF = null;
      target.rbSettingC = null;
      target.rgSettingTempUnit = null;
      // Removing the listener drops the anonymous class's reference to the target held by the
      // view.
      toMarketView.setOnClickListener(null);
      target.toMarket = null;
      target.ivRefreshIcon = null;
      locationView.setOnClickListener(null);
    }
  }
}
