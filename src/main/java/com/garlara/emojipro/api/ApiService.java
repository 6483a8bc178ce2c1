/*
 * Retrofit interface whose methods become HTTP requests against the base URL configured in
 * ApiClient. The GET methods send their map entries as query parameters, onekeyLogin sends its map
 * as form-encoded POST fields, and each call returns an RxJava Observable that is consumed through
 * ApiPresenter.
 */
package com.garlara.emojipro.api;

import com.garlara.emojipro.model.CategoriesModel;
import com.garlara.emojipro.model.PictureModel;
import com.garlara.emojipro.model.UserModel;
import com.garlara.emojipro.model.VersionModel;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

public interface ApiService {

    @GET("api/v1/auth/version")
    Observable<VersionModel> getVersion(@QueryMap HashMap<String, String> params);

    @GET("api/v1/categories")
    Observable<CategoriesModel> getCategories();

    @GET("api/v1/pictures")
    Observable<PictureModel> getPictures(@QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("api/v1/auth/onkeyLogin")
    Observable<UserModel> onekeyLogin(@FieldMap Map<String, String> params);

}
