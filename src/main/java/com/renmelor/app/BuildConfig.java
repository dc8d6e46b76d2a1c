package com.renmelor.app;

/** Build constants for the reseller flavor. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renmelor.reseller";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "reseller";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";

    public static final String API_BASE = "https://portal.example";
    public static final String START_PATH = "/reseller/dashboard";
    public static final String WA_PATH = "/reseller/app/wa-ok/";
    public static final String WA_SCHEME = "ott24x7rs";

    public static final String APP_PACKAGE = "com.renmelor.reseller";
    public static final String APP_KIND = "reseller";
    public static final String UA_SUFFIX = "OTT24x7Reseller";
    public static final String VERSION_PATH = "/app/api/reseller-version";
}
