/*
 * Copies every main manifest attribute into one Properties object, which getProperties hands out
 * itself rather than a copy, so changes made through it are seen by every caller.
 */
package com.valvoro.client.android.app;

import java.util.Map;
import java.util.Properties;
import java.util.jar.Manifest;

/**
 * The MIDlet's application descriptor, read from the main attributes of its jar's manifest
 * (MIDlet-1, Font-*-Scale and the rest).
 */
public class JAD {

    private final Properties properties = new Properties();

    public JAD(Manifest manifest) {
        for (Map.Entry<Object, Object> e : manifest.getMainAttributes().entrySet()) {
            // Keys are Attributes.Name objects, so toString yields the header name.
            properties.setProperty(e.getKey().toString(), (String) e.getValue());
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
