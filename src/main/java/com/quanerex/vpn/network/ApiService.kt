/*
 * Declares the backend's HTTP endpoints as suspend functions that Retrofit turns into calls
 * against the base URL set in RetrofitInstance. Each returns a Response wrapper, so callers read
 * status codes and error bodies themselves instead of getting exceptions for non-2xx replies.
 * Authenticated calls take the whole Authorization header value as a parameter.
 */
package com.quanerex.vpn.network

import com.quanerex.vpn.models.AuthResponse
import com.quanerex.vpn.models.GoogleSignInRequest
import com.quanerex.vpn.models.LoginRequest
import com.quanerex.vpn.models.LogoutResponse
import com.quanerex.vpn.models.PaymentResponse
import com.quanerex.vpn.models.Server
import com.quanerex.vpn.models.SignupRequest
import com.quanerex.vpn.models.SubscriptionLinkResponse
import com.quanerex.vpn.models.User
import com.quanerex.vpn.models.VersionResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    
    @POST("app/signup/")
    suspend fun signup(@Body request: SignupRequest): Response<AuthResponse>
    
    @POST("app/login/")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>
    
    @POST("google-signin/")
    suspend fun googleSignIn(@Body request: GoogleSignInRequest): Response<AuthResponse>
    
    @GET("user-info/")
    suspend fun getUserInfo(@Header("Authorization") token: String): Response<User>
    
    /**
     * The token is nullable; Retrofit leaves a null header out, so this request can go out without
     * authorization.
     */
    @GET("app/subscription-link/")
    suspend fun getSubscriptionLink(
        @Header("Authorization") token: String?
    ): Response<SubscriptionLinkResponse>
    
    @POST("app/logout/")
    suspend fun logout(@Header("Authorization") token: String): Response<LogoutResponse>
    
    @GET("vpn-servers/")
    suspend fun getVpnServers(@Header("Authorization") token: String): Response<List<Server>>
    
    /**
     * Unlike the other paths this has no trailing slash, and it sends no Authorization header.
     */
    @GET("version/android")
    suspend fun getAppVersion(): Response<VersionResponse>
    
    /**
     * A GET whose user id, amount and method travel in the URL query string rather than a body,
     * with no Authorization header.
     */
    @GET("platega/create-payment/")
    suspend fun createPayment(
        @Query("userid") userId: String,
        @Query("amount") amount: Int,
        @Query("method") method: Int
    ): Response<PaymentResponse>
}
