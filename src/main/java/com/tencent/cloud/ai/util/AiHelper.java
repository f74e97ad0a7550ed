/*
 * Empty utility class whose private constructor blocks instantiation.
 */
package com.tencent.cloud.ai.util;

public final class AiHelper {

    private AiHelper() {
    }

}
