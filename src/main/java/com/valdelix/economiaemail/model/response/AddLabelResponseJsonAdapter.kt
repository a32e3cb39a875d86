/*
 * Reads and writes AddLabelResponse as a JSON object with keys status and id, both optional. A
 * missing key or a JSON null leaves the field null, and unknown keys are skipped, so fromJson
 * raises no missing-property error. toJson writes both keys, and null ones as JSON null.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AddLabelResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AddLabelResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status", "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * This adapter uses the boxed Integer type so that id can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(AddLabelResponse)"

    override fun fromJson(reader: JsonReader): AddLabelResponse {
        var status: String? = null
        var id: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                1 -> id = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"status":"ok","id":12} gives AddLabelResponse(status = "ok", id = 12),
        // while {} leaves both fields null.
        return AddLabelResponse(status = status, id = id)
    }

    override fun toJson(writer: JsonWriter, value_: AddLabelResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
