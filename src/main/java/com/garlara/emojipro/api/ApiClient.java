/*
 * Process-wide holder of the Retrofit client, created lazily with double-checked locking in
 * getInstance. The Retrofit instance is built once per ApiClient from the configured base URL, and
 * the ApiService proxy is created on the first getApiService call and then reused.
 */
package com.garlara.emojipro.api;

import com.garlara.baselib.present.BaseApiClient;

import retrofit2.Retrofit;

public class ApiClient extends BaseApiClient {

    private static ApiClient instance = null;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
    }

    private Retrofit retrofit = createRetrofit(getConfig().getBaseUrl());

    private ApiService apiService;

    public ApiService getApiService() {
        if(apiService == null) {
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

}
