/*
 * Empty utility class whose private constructor blocks instantiation.
 */
package com.tencent.cloud.config;

public final class ConfigHelper {

    private ConfigHelper() {
    }

}
