/*
 * Five events of a shown ad: shown, error with text, click, close and rewarded.
 */
package com.torvotia.general.ad;

public interface AdShowListener {

    void onShown();

    void onError(String error);

    void onClick();

    void onClose();

    void onRewarded();
}
