/*
 * Reads and writes AddLabelBody as a JSON object with the string keys name and color. fromJson
 * makes a single pass over the object, matches each key against the options table and decodes its
 * value with the shared string adapter. Unknown keys are skipped, and a key that appears twice
 * keeps its last value. An explicit null throws as soon as it is read, but a missing key is only
 * detected after endObject. toJson writes both keys in a fixed order.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddLabelBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddLabelBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "color")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * The capacity of 34 is the exact length of the result: 21 for the prefix, 12 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AddLabelBody").append(')')
    }

    override fun fromJson(reader: JsonReader): AddLabelBody {
        var name: String? = null
        var color: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                1 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AddLabelBody(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            color = color ?: throw Util.missingProperty("color", "color", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AddLabelBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.endObject()
    }
}
