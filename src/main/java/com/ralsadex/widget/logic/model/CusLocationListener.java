/*
 * Callback type for delivering location updates as GpsPoint values.
 */
package com.ralsadex.widget.logic.model;

import com.ralsadex.widget.logic.model.weather.GpsPoint;

/**
 * Customize Location Listener
 *
 */

public interface CusLocationListener {

    void onLocationChanged(GpsPoint gpsPoint);

}
