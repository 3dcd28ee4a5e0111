package com.valvoro.client.android.app.thousane;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
