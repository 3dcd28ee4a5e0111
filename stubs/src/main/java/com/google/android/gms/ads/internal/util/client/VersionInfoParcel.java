// Stand-in for Play services ads' VersionInfoParcel: the SDK version a JS engine is created for.
package com.google.android.gms.ads.internal.util.client;

public final class VersionInfoParcel {
    public final String version;

    public VersionInfoParcel(String version) {
        this.version = version;
    }
}
