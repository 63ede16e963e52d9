/*
 * Declares the Retrofit endpoints that the app calls with full URLs. Each method takes its target
 * through @Url, so the base URL is replaced on every call. Each returns a raw ResponseBody Call,
 * which callers execute and parse themselves.
 */
package com.cyterix.appbase.network

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AppApiService {
    @GET
    fun doGet(
        @Url url: String,
        @QueryMap requestQueryMap: HashMap<String, String>
    ): Call<ResponseBody>


    @POST
    fun doPost(
        @Url url: String,
        @Body body: String,
        @QueryMap requestQueryMap: HashMap<String, String>
    ): Call<ResponseBody>


    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>

    @POST
    fun sendFireBasePush(
        @Header("Authorization") authKey: String,
        @Header("Content-Type") contentType: String,
        @Url url: String,
        @Body body: String
    ): Call<ResponseBody>
}
