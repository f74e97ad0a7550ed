package com.tencent.cloud.ai.network.okio;

/**
 * Stand-in for a type of the SDK's bundled network library, named by a_2 and HttpClientManager.
 */
public class x {
}
