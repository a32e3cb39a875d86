/*
 * Bundles the OkHttp multipart parts of one outgoing email; only the draft id part may be null.
 */
package com.valdelix.economiaemail.helper

import okhttp3.MultipartBody

class SendableEmail(
    val fromPart: MultipartBody.Part, val toPart: MultipartBody.Part, val filePart: MultipartBody.Part, val recPart: MultipartBody.Part, val draftIDPart: MultipartBody.Part?
)
