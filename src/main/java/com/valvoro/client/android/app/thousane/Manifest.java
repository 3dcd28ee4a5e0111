package com.valvoro.client.android.app.thousane;

/**
 * Wrapper class that holds all data defined in manifest.
 */
public final class Manifest { 
    /**
     * App-specific C2D_MESSAGE permission name, built on the package name.
     */
    public static final class permission { 
        public static final String C2D_MESSAGE = "com.valvoro.client.android.app.thousane.permission.C2D_MESSAGE"; 
    } 
}
