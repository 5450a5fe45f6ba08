package com.cydevan.androidpermissionsplugin;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( true ? "true" : "false");

}
