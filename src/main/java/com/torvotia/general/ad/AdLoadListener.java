/*
 * Three outcomes of a load: loaded with a creative id, error text, or timeout.
 */
package com.torvotia.general.ad;

public interface AdLoadListener {

    void onLoaded(String creativeId);

    void onError(String error);

    void onTimeout();
}
