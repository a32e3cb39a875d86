/*
 * Reads and writes ServerContact as a JSON object with keys email and name, both optional: a
 * missing key or a JSON null leaves the field null, and unknown keys are skipped. No field is
 * required, so fromJson never raises a missing-property error. toJson writes both keys, and null
 * ones as JSON null.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServerContactJsonAdapter(moshi: Moshi) : JsonAdapter<ServerContact>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "name")

    /**
     * One adapter serves both fields, since both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "email")

    override fun toString(): String = "GeneratedJsonAdapter(ServerContact)"

    override fun fromJson(reader: JsonReader): ServerContact {
        var email: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> email = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} gives ServerContact(email = null, name = null).
        return ServerContact(email = email, name = name)
    }

    override fun toJson(writer: JsonWriter, value_: ServerContact?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
