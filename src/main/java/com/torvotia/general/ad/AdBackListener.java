/*
 * Single callback carrying a numeric code and a message text.
 */
package com.torvotia.general.ad;

public interface AdBackListener {

    void onBack(int code, String msg);
}
