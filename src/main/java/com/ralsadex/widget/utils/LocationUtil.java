/*
 * Asks for the location permissions, then gets one position fix and reports it as a GpsPoint
 * through a CusLocationListener. It reports null when permission is denied, no provider is
 * enabled, or no fix arrives in time. location() starts the permission request. On grant,
 * startLocation picks the network provider before GPS, reports the last known position at once if
 * there is one, registers MyLocationListener and posts mRunnable as a 10-second timeout. Whichever
 * of MyLocationListener, mRunnable, the dialog's cancel button or clearLocation acts first removes
 * the updates and nulls locationManager, which turns the others into no-ops.
 */
package com.ralsadex.widget.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.ralsadex.widget.BaseApplication;
import com.ralsadex.widget.logic.model.CusLocationListener;
import com.ralsadex.widget.logic.model.DialogHelper;
import com.ralsadex.widget.logic.model.weather.GpsPoint;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LocationUtil {
    private final String TAG = "LocationUtil";
    private LocationManager locationManager;
    private MyLocationListener locationListener;
    private CusLocationListener mCusLocationListener;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so the timeout runs on
     * that thread.
     */
    Handler mHandler = new Handler();
    /**
     * Set when a last-known position has already been reported, so the timeout does not follow it
     * with a null report.
     */
    boolean hasLocation = false;

    public LocationUtil() {
    }

    /**
     * Each call returns a new object, so listener, manager and timeout state belong to that caller
     * alone.
     */
    public static LocationUtil INSTANCE() {
        return new LocationUtil();
    }

    DialogHelper mDialogHelper;

    /**
     * The listener is stored before the request so the denial branch below can report null.
     * observeOn(mainThread) makes startLocation, the Handler post and any dialog run on the main
     * thread. With several permissions, RxPermissions emits true only when all of them are
     * granted.
     */
    public void location(final Context context, final boolean isNeedLocationServiceDlg, CusLocationListener myLocationListener) {
        mCusLocationListener = myLocationListener;
        RxPermissions.getInstance(context)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            startLocation(context, isNeedLocationServiceDlg);
                        } else {
                            mCusLocationListener.onLocationChanged(null);
                        }
                    }
                });
    }

    /**
     * Stops a pending fix and its timeout. It does nothing once locationManager is null, which is
     * the case after a fix, a timeout or a cancel. No callback is made, so the caller gets no
     * result.
     */
    public void clearLocation(Context context) {
        if (locationManager != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void startLocation(Context context, boolean isNeedLocationServiceDlg) {
        Logger.e("开始定位");
        // True only when both permissions are missing; holding either one is enough to go on.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showLocationDlg(context, isNeedLocationServiceDlg);
        } else {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new MyLocationListener();
            boolean isGpsProvider = false;
            // GPS is queried only with fine permission, and the network provider only with coarse
            // permission.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetWorkProvider = false;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Neither provider is enabled, so the user is offered the settings dialog, or null is
            // reported at once.
            if (!isGpsProvider && !isNetWorkProvider) {
                showLocationDlg(context, isNeedLocationServiceDlg);
                return;
            }
            // The initial value is always replaced or the method returns. Network wins when both
            // providers are on.
            String providerString = "network";
            if (isNetWorkProvider && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                providerString = LocationManager.NETWORK_PROVIDER;
            } else if (isGpsProvider && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                providerString = LocationManager.GPS_PROVIDER;
            } else {
                mCusLocationListener.onLocationChanged(null);
                return;
            }
            // A cached position can be stale, so it is reported now and a fresh fix is still
            // requested below. The caller may therefore be called twice.
            Location location = locationManager.getLastKnownLocation(providerString);
            if (location != null) {
                hasLocation = true;
                GpsPoint gpsPoint = new GpsPoint();
                gpsPoint.latitude = location.getLatitude();
                gpsPoint.longitude = location.getLongitude();
                mCusLocationListener.onLocationChanged(gpsPoint);
            }
            // Zero minimum time and distance take the first update as soon as the provider gives
            // one; MyLocationListener then unregisters.
            locationManager.requestLocationUpdates(providerString, 0, 0, locationListener);
            //10S超时
            mHandler.postDelayed(mRunnable, 10000);
        }
    }

    /**
     * With the flag set, the first button reports null and tears down any pending request, and the
     * second opens the system location settings without reporting anything. Without the flag, null
     * is reported at once.
     */
    private void showLocationDlg(final Context context, boolean isNeedLocationServiceDlg) {
        if (isNeedLocationServiceDlg) {
            mDialogHelper = new DialogHelper();
            mDialogHelper.showLocationSettingDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCusLocationListener.onLocationChanged(null);
                            mHandler.removeCallbacks(mRunnable);
                            if (locationManager != null && (ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                locationManager.removeUpdates(locationListener);
                                locationManager = null;
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
        } else {
            mCusLocationListener.onLocationChanged(null);
        }
    }

    /**
     * The 10-second timeout. It acts only while locationManager is still set, that is, when no fix
     * has come. It reports null unless a last-known position was already sent, and it closes the
     * settings dialog if one was created.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (locationManager != null && (ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                if (!hasLocation) {
                    mCusLocationListener.onLocationChanged(null);
                }
                if (mDialogHelper != null) {
                    mDialogHelper.hideLocationSettingDialog();
                }
                Logger.e("定位失败");
            }
        }
    };

    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Handles only the first fix. Nulling locationManager makes any later callback skip
            // this block, and removing mRunnable stops the timeout from reporting null afterwards.
            if ((ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                mHandler.removeCallbacks(mRunnable);
                GpsPoint gpsPoint = new GpsPoint();
                gpsPoint.latitude = location.getLatitude();
                gpsPoint.longitude = location.getLongitude();
                mCusLocationListener.onLocationChanged(gpsPoint);
                Logger.e("定位成功");
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }


        @Override
        public void onProviderEnabled(String provider) {
            Logger.e("位置服务打开--" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.e("位置服务关闭--" + provider);
        }
    }
}
