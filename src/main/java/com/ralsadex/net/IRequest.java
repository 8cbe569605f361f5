/*
 * A request contract that exposes checks for its params and headers, a header map, and a params
 * value of type T.
 */
package com.ralsadex.net;

import java.util.Map;

public interface IRequest<T> {

    boolean checkParams();

    boolean checkHeaders();

    Map<String, String> getHeaders();

    T getParams();


}
