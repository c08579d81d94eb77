/*
 * Callback interface that reports a status code and an initial-data flag to listeners.
 */
package com.zaltezo.murisimobile;

interface StatusListener {
    void onStatusChanged(int status);
    void onInitialDataChanged(boolean isInitialData);
}
