/*
 * Plain mutable latitude and longitude pair, both doubles.
 */
package com.ralsadex.widget.logic.model.weather;

public class GpsPoint {
    public double latitude;
    public double longitude;
}
