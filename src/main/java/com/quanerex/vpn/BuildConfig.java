package com.quanerex.vpn;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.quanerex.vpn";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "2.3.0";
}
