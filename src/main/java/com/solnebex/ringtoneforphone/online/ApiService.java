/*
 * Retrofit declarations: each method returns a Call that does nothing until the caller executes or
 * enqueues it, and every parameter is appended to the URL as a query value.
 */
package com.solnebex.ringtoneforphone.online;

import com.solnebex.ringtoneforphone.CategoryModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The web API at Contains.domain. Every call carries the key from native-lib.
 */
public interface ApiService {
    @GET("api/settings")
    Call<SettingData> getSettings(@Query("category") int category, @Query("key") String key);

    @GET("api/categories")
    Call<CategoryModel> getCategory(@Query("category") int category, @Query("key") String key);

    /**
     * Gives the same Search shape as searchByName, so one list screen reads both answers.
     */
    @GET("api/songs")
    Call<Search> getSongs(@Query("category") int categoryId, @Query("limit") int limit,
                          @Query("offset") int offset, @Query("type") int type, @Query("key") String key);

    @GET("api/search")
    Call<Search> searchByName(@Query("name") String name, @Query("limit") int limit,
                              @Query("offset") int offset, @Query("type") int type, @Query("key") String key);
}
