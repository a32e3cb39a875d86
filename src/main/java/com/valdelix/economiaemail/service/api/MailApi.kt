/*
 * Retrofit interface for the mail server's HTTP endpoints, where each call returns an RxJava
 * Single that emits the decoded body or an error. Every method takes the account token as the
 * X-GMAPI-Token header and sends the fixed X-GMAPI-App header from the companion. Callers turn
 * these Singles into streams. For example, SpamStatusRequestFunction passes account.apiToken and a
 * built body to patchEmails, then treats any status other than HTTP_200_OK as an error.
 */
package com.valdelix.economiaemail.service.api

import com.valdelix.economiaemail.model.Alias
import com.valdelix.economiaemail.model.Folder
import com.valdelix.economiaemail.model.Label
import com.valdelix.economiaemail.model.SpammerCheckInfo
import com.valdelix.economiaemail.model.request.AddLabelBody
import com.valdelix.economiaemail.model.request.DeleteEmailsBody
import com.valdelix.economiaemail.model.request.PatchEmailsBody
import com.valdelix.economiaemail.model.request.PatchLabelBody
import com.valdelix.economiaemail.model.response.AddLabelResponse
import com.valdelix.economiaemail.model.response.DeleteEmailsResponse
import com.valdelix.economiaemail.model.response.DeleteLabelResponse
import com.valdelix.economiaemail.model.response.EmailDetailResponse
import com.valdelix.economiaemail.model.response.EmailsResponse
import com.valdelix.economiaemail.model.response.PatchEmailsResponse
import com.valdelix.economiaemail.model.response.SaveDraftResponse
import com.valdelix.economiaemail.model.response.SendEmailResponse
import com.valdelix.economiaemail.model.response.SettingsResponse
import io.reactivex.rxjava3.core.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface MailApi {

    /**
     * The default arguments are applied at Kotlin call sites, so Retrofit always sends
     * format=original, fqdn-images=1 and require-inline-data=1 unless a caller overrides them.
     */
    @GET("message/{id}")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun getEmailDetail(
        @Header("X-GMAPI-Token") token: String,
        @Path("id") id: String,
        @Query("format") format: String = ORIGINAL_EMAIL_FORMAT,
        @Query("fqdn-images") absoluteImageUrl: Int = ABSOLUTE_IMAGE_URL,
        @Query("require-inline-data") requireInlineData: Int = REQUIRE_INLINE_DATA
    ): Single<EmailDetailResponse>

    @GET("message/{id}/attachment/{aid}/download")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    @Streaming
    fun downloadEmailAttachment(
        @Header("X-GMAPI-Token") token: String,
        @Path("id") emailID: String,
        @Path("aid") id: String
    ): Single<ResponseBody>

    @HTTP(method = "DELETE", path = "emails", hasBody = true)
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun deleteEmails(
        @Header("X-GMAPI-Token") token: String,
        @Body request: DeleteEmailsBody
    ): Single<DeleteEmailsResponse>

    /**
     * Marking emails as spam, not spam or read goes through this one endpoint. The operation is
     * chosen by the PatchEmailsBody contents, not by the URL.
     */
    @Headers("Content-Type: application/json", API_APP_HEADER)
    @PATCH("emails")
    fun patchEmails(
        @Header("X-GMAPI-Token") token: String,
        @Body request: PatchEmailsBody
    ): Single<PatchEmailsResponse>

    @Multipart
    @POST("sendmail")
    @Headers(API_APP_HEADER)
    fun sendEmail(
        @Header("X-GMAPI-Token") token: String,
        @Part from: MultipartBody.Part,
        @Part to: MultipartBody.Part,
        @Part eml: MultipartBody.Part,
        @Part recaptchaToken: MultipartBody.Part
    ): Single<SendEmailResponse>

    @Multipart
    @POST("sendmail/emldraft")
    @Headers(API_APP_HEADER)
    fun sendDraft(
        @Header("X-GMAPI-Token") token: String,
        @Part draftID: MultipartBody.Part?,
        @Part from: MultipartBody.Part,
        @Part to: MultipartBody.Part,
        @Part eml: MultipartBody.Part,
        @Part recaptchaToken: MultipartBody.Part
    ): Single<SaveDraftResponse>

    /**
     * This is the same path as sendEmail but uses GET, and it decodes a SpammerCheckInfo instead
     * of sending anything.
     */
    @GET("sendmail")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun checkSendEmail(@Header("X-GMAPI-Token") token: String): Single<SpammerCheckInfo>

    @GET("settings")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun getSettings(@Header("X-GMAPI-Token") token: String): Single<SettingsResponse>

    @GET("emails")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun getEmails(
        @Header("X-GMAPI-Token") token: String,
        @Query("folder") folder: String? = null,
        @Query("label") label: String? = null,
        @Query("sort") sort: String? = null,
        @Query("age") age: String? = null,
        @Query("importance") importance: String? = null,
        @Query("seen") seen: String? = null,
        @Query("i") page: String? = null,
        @Query("pp") pageSize: String? = null,
        @Query("fulltext") search: String? = null,
        @Query("fulltext_fields") searchFields: String? = null
    ): Single<EmailsResponse>

    @GET("folder")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun getFolders(@Header("X-GMAPI-Token") token: String): Single<List<Folder>>

    @GET("alias")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun aliases(@Header("X-GMAPI-Token") token: String): Single<List<Alias>>

    @GET("label")
    @Headers("Content-Type: application/json", API_APP_HEADER)
    fun labels(@Header("X-GMAPI-Token") token: String): Single<List<Label>>

    @DELETE("label/{id}")
    @Headers(API_APP_HEADER)
    fun deleteLabels(@Header("X-GMAPI-Token") token: String, @Path("id") id: Int?): Single<DeleteLabelResponse>

    @Headers("Content-Type: application/json; ", API_APP_HEADER)
    @POST("label")
    fun addLabel(@Header("X-GMAPI-Token") token: String, @Body addLabelRequest: AddLabelBody): Single<AddLabelResponse>

    /**
     * Both addLabel and patchLabel decode an AddLabelResponse. Creating and editing a label share
     * the same response shape.
     */
    @Headers("Content-Type: application/json; ", API_APP_HEADER)
    @PATCH("label/{id}")
    fun patchLabel(
        @Header("X-GMAPI-Token") token: String,
        @Path("id") id: Int,
        @Body addLabelRequest: PatchLabelBody
    ): Single<AddLabelResponse>

    /**
     * These constants are compile-time values, which lets them appear inside annotations. The two
     * 1 flags turn on the matching query options in getEmailDetail.
     */
    companion object {
        private const val API_APP_HEADER = "X-GMAPI-App: APP_ID_PLACEHOLDER"
        private const val REQUIRE_INLINE_DATA = 1
        private const val ABSOLUTE_IMAGE_URL = 1
        private const val ORIGINAL_EMAIL_FORMAT = "original"
    }
}
