/*
 * Gives the MIDlet an identifier of the device as a string.
 */
package com.sixthsensegames.client.android2me.bridge.utils;

public interface DeviceIdBridge {

    String getDeviceId();
}
