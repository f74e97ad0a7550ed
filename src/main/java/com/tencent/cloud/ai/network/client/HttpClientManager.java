/*
 * Keeps one shared OkHttpClient in a singleton that callers set, read and clear. getClient returns
 * null until setClient runs, and again after clearClient.
 */
package com.tencent.cloud.ai.network.client;

import okhttp3.OkHttpClient;

/**
 * http client管理类
 * <p>
 */
public class HttpClientManager {
    public OkHttpClient client;

    /**
     * 静态内部类实现单例模式
     *
     * @return HttpClientManager
     */
    public static HttpClientManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置client
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * 获取client
     */
    public OkHttpClient getClient() {
        return this.client;
    }


    public void clearClient() {
        if (client != null) {
            client = null;
        }

    }

    // 这种写法设置instance的时候 为final类型的
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialised, normally by the first getInstance
         * call.
         */
        public static final HttpClientManager INSTANCE = new HttpClientManager();
    }

}
