/*
 * Two overloads; the second carries an extra type string before the message.
 */
package com.torvotia.general;

/**
 * Sends results back to the host engine.
 */
public interface IPlatform {
    void callback(String function, String msg);

    void callback(String function, String type, String msg);
}
