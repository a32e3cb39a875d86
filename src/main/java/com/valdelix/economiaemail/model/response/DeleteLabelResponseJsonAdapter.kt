/*
 * Reads and writes DeleteLabelResponse JSON with Moshi. fromJson picks out the one known key,
 * "status", by its index and skips every other key. toJson always writes "status", even when it is
 * null.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeleteLabelResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteLabelResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(DeleteLabelResponse)"

    override fun fromJson(reader: JsonReader): DeleteLabelResponse {
        // A missing or null "status" leaves status null in the result.
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "status" and -1 for any name not in options. An unknown name
            // is skipped together with its value, so the reader stays on the next name.
            when (reader.selectName(options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeleteLabelResponse(status)
    }

    override fun toJson(writer: JsonWriter, value_: DeleteLabelResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
