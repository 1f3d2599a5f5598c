package com.evverel.voetbalapp.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.evverel.eredivisieinfo";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "eredivisieinfo";
    public final static int VERSION_CODE = 38;
    public final static String VERSION_NAME = "2.5.1";
}
