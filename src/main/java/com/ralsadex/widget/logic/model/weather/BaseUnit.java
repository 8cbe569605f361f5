/*
 * Gson fills these three strings from a JSON object's Value, Unit and UnitType keys.
 */
package com.ralsadex.widget.logic.model.weather;

import com.google.gson.annotations.SerializedName;

public class BaseUnit {

    @SerializedName("Value")
    public String value;
    @SerializedName("Unit")
    public String unit;
    @SerializedName("UnitType")
    public String unitType;
}
