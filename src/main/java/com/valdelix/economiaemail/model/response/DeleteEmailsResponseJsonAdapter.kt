/*
 * Reads and writes DeleteEmailsResponse as a JSON object whose only known key is status, a
 * required integer. Other keys are skipped. fromJson throws if status is missing or null, and
 * toJson writes status as a JSON number.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteEmailsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteEmailsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status")

    /**
     * This adapter is bound to the primitive int type, so status is always written as a number.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(DeleteEmailsResponse)"

    override fun fromJson(reader: JsonReader): DeleteEmailsResponse {
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"status":200,"extra":1} yields status 200, while {"extra":1} throws
        // missingProperty.
        return DeleteEmailsResponse(status = status ?: throw Util.missingProperty("status", "status", reader))
    }

    override fun toJson(writer: JsonWriter, value_: DeleteEmailsResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
