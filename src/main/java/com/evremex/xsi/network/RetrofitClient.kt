/*
 * Builds one Retrofit client with Gson conversion and exposes its ApiService proxy, which the
 * screens call directly.
 */
package com.evremex.xsi.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit instance of the app. The server address comes from the system property
 * api.base.url (default http://localhost:8080/), read once when this object is created.
 */
object RetrofitClient {

    /**
     * Appends a missing trailing slash, because Retrofit's baseUrl rejects a path without one; a
     * value already ending in / is kept as it is.
     */
    private val baseUrl: String =
        System.getProperty("api.base.url", "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" }

    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
