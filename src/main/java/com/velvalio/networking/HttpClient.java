/*
 * Lazily builds one shared OkHttpClient and returns that same instance to every caller;
 * getInstance is synchronized so concurrent first calls still create only one client.
 */
package com.velvalio.networking;

import okhttp3.OkHttpClient;

public class HttpClient {

    private static OkHttpClient sInstance;

    private HttpClient () {}

    public synchronized static OkHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClient();
        }

        return sInstance;
    }

}
