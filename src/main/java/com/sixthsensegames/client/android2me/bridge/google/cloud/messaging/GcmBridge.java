/*
 * Registers for cloud messaging under a sender id and reports the registration id to a listener.
 */
package com.sixthsensegames.client.android2me.bridge.google.cloud.messaging;

public interface GcmBridge {

    void registerService(RegistrationIdListener listener, String senderId);
}
