/*
 * Supplies the base URL and the Retrofit instance that API clients build on. Config reads the URL
 * from a system property or from the manifest meta-data. A subclass can supply another Config
 * through getConfig. createRetrofit wires the URL to an OkHttp client, Gson JSON conversion and
 * RxJava 3 call adapters, so service methods can return Observables for BasePresenter.request.
 */
package com.garlara.baselib.present;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garlara.baselib.config.AppGlobals;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of an API client. The base URL is the app's setting "urlOnline": a system
 * property of that name, else the manifest meta-data of that name.
 */
public class BaseApiClient {

    public static final String KEY_BASE_URL = "urlOnline";

    public static class Config {
        public String getBaseUrl() {
            String url = System.getProperty(KEY_BASE_URL);
            if (url != null) {
                return url;
            }
            // Reading meta-data needs GET_META_DATA. A package-not-found error is rethrown
            // unchecked, so callers don't have to handle it.
            try {
                ApplicationInfo info = AppGlobals.context.getPackageManager().getApplicationInfo(
                        AppGlobals.context.getPackageName(), PackageManager.GET_META_DATA);
                return info.metaData.getString(KEY_BASE_URL);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Config getConfig() {
        return new Config();
    }

    protected Retrofit createRetrofit(String baseUrl) {
        // Retrofit throws when the base URL doesn't end in '/', and each call builds its own
        // OkHttpClient.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
