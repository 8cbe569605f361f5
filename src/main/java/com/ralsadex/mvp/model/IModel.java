/*
 * An empty marker type. Only its implementers can be passed as models to DataBinder and
 * notifyModelChanged.
 */
package com.ralsadex.mvp.model;

public interface IModel {

}
