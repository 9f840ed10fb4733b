/*
 * Shares one Retrofit-backed ApiService through the companion's api property. The interceptor and
 * OkHttp client are built when the companion initializes; Retrofit and the service proxy wait
 * until api is first read.
 */
package com.quanerex.vpn.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInstance {
    
    companion object {
        /**
         * A quanerex.api.url JVM system property overrides this default, and Retrofit rejects a
         * base URL without a trailing slash.
         */
        private val BASE_URL = System.getProperty("quanerex.api.url", "https://service.example/api/")
        
        private val loggingInterceptor = HttpLoggingInterceptor().apply {
            // HEADERS logs request and response lines with headers, never bodies.
            level = HttpLoggingInterceptor.Level.HEADERS
            // Keep auth tokens out of the logs
            redactHeader("Authorization")
        }
        
        private val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        
        private val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        }
        
        val api: ApiService by lazy {
            retrofit.create(ApiService::class.java)
        }
    }
}
