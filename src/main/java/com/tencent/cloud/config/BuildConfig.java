package com.tencent.cloud.config;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.tencent.cloud.huiyan.model";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 9;

    public static final String VERSION_NAME = "v1.0.9.59";

}
