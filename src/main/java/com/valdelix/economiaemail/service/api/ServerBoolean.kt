/*
 * Moshi JSON qualifier that picks a matching qualified adapter for annotated fields, parameters or
 * adapter functions, kept at runtime.
 */
package com.valdelix.economiaemail.service.api

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@JsonQualifier
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerBoolean
