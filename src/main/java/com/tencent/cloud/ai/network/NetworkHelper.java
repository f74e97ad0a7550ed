/*
 * Empty utility class whose private constructor blocks instantiation.
 */
package com.tencent.cloud.ai.network;

public final class NetworkHelper {

    private NetworkHelper() {
    }

}
