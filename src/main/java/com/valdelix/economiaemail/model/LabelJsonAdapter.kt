/*
 * Reads and writes Label as a JSON object with keys id, name and color. Keys may come in any order
 * and unknown ones are skipped. id and name must be present and non-null, while color may be null
 * or missing. toJson writes all three keys, and writes color as null when it is absent.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LabelJsonAdapter(moshi: Moshi) : JsonAdapter<Label>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "color")

    /**
     * Reads a JSON number as its text too, so a numeric id comes back as a string.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "color")

    override fun toString(): String = "GeneratedJsonAdapter(Label)"

    override fun fromJson(reader: JsonReader): Label {
        var id: String? = null
        var name: String? = null
        var color: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For example, {"id":"7","name":"Work"} yields Label(id = "7", name = "Work",
                // color = null).
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> color = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This check runs only after endObject, so a missing id or name fails once the whole
        // object has been consumed.
        return Label(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            color = color
        )
    }

    override fun toJson(writer: JsonWriter, value_: Label?) {
        if (value_ == null) {
            // A null label throws; wrap the adapter with nullSafe to write JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.endObject()
    }
}
