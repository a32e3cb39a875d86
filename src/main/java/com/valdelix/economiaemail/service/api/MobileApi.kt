/*
 * Retrofit interface for the mobile-side endpoints: push token registration, version check, login,
 * contacts and event logging. Each request sends the fixed X-GMAPI-App header. Only registerToken,
 * contacts and logEvent carry an account token; version, login and logLoginEvent take none.
 */
package com.valdelix.economiaemail.service.api

import com.valdelix.economiaemail.model.FirebaseToken
import com.valdelix.economiaemail.model.ServerContact
import com.valdelix.economiaemail.model.Version
import com.valdelix.economiaemail.model.request.LoginBody
import com.valdelix.economiaemail.model.response.LoginResponse
import com.valdelix.economiaemail.util.Event
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface MobileApi {

    /**
     * The call returns a Completable, so only success or failure is reported and no response body
     * is decoded.
     */
    @POST("push")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun registerToken(
        @Header("X-GMAPI-Token") token: String,
        @Body firebaseToken: FirebaseToken
    ): Completable

    @GET("version")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun version(): Single<Version>

    @Headers("Content-Type: application/json", API_APP_HEADER)
    @POST("user/login")
    fun login(@Body loginBody: LoginBody): Single<LoginResponse>

    @GET("contact")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun contacts(@Header("X-GMAPI-Token") token: String): Single<List<ServerContact>>

    /**
     * The raw ResponseBody is returned, so no model is decoded for the logging calls.
     */
    @POST("applog")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun logEvent(@Header("X-GMAPI-Token") token: String, @Body event: Event): Single<ResponseBody>

    @POST("loginlog")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun logLoginEvent(@Body event: Event): Single<ResponseBody>

    companion object {
        private const val API_APP_HEADER = "X-GMAPI-App: APP_ID_PLACEHOLDER"
    }
}
