/*
 * Holds a city-change response event name; cannot be instantiated.
 */
package com.ralsadex.widget.logic.model.events;

public class ActionEvent {
    public final static String CHANGECITY_RESPONSE = "change_city_response";

    private ActionEvent() {}
}
