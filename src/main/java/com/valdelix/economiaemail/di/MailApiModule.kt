/*
 * Builds the two HTTP API clients for Koin. Each API gets its own Retrofit, chosen by the "mail"
 * or "mobile" qualifier, with its own base URL and Moshi setup. Both use RxJava3 call adapters and
 * lenient JSON parsing.
 */
package com.valdelix.economiaemail.di

import com.valdelix.economiaemail.service.api.DateAdapter
import com.valdelix.economiaemail.service.api.MailApi
import com.valdelix.economiaemail.service.api.MobileApi
import com.valdelix.economiaemail.service.api.ServerBooleanAdapter
import com.squareup.moshi.Moshi
import java.util.Date
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val mailApiModule = module {
    // This is a factory, so each get() returns a new client, and the two Retrofits do not share
    // one.
    factory { getOkHttpClient() }
    factory(qualifier = named("mail")) { getRetrofit(get()) }
    factory(qualifier = named("mobile")) { getMobileRetrofit(get()) }
    // Because this is single, the qualified Retrofit factory runs once, when MailApi is first
    // resolved.
    single { getMailApi(get(named("mail"))) }
    single { getMobileApi(get(named("mobile"))) }
}

private fun getOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder().build()
}

private fun getRetrofit(okHttpClient: OkHttpClient): Retrofit {
    val moshi = Moshi.Builder().add(ServerBooleanAdapter()).build()
    // The system property is read only when the Retrofit is first built, so it must be set before
    // that. Retrofit rejects a base URL that does not end in a slash.
    return Retrofit.Builder().baseUrl(System.getProperty("economiaemail.mailApiUrl", "https://mailapi.mail-portal.example/")).client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build()
}

private fun getMobileRetrofit(okHttpClient: OkHttpClient): Retrofit {
    // Only the mobile client reads Date fields with this pattern.
    val moshi = Moshi.Builder()
        .add(Date::class.java, DateAdapter("yyyy-MM-dd HH:mm:ss"))
        .build()
    return Retrofit.Builder().baseUrl(System.getProperty("economiaemail.mobileApiUrl", "https://mobileapi.mail-portal.example/")).client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build()
}

private fun getMailApi(retrofit: Retrofit): MailApi {
    return retrofit.create(MailApi::class.java)
}

private fun getMobileApi(retrofit: Retrofit): MobileApi {
    return retrofit.create(MobileApi::class.java)
}
