/*
 * Converts InlineData to and from a JSON object with keys id, data, filename, type, size and
 * charset. fromJson reads keys in any order and skips unknown ones. It builds the object only
 * after the closing brace, so a missing required field fails only once the whole object has been
 * read. toJson writes all six keys in a fixed order, and writes size as null when it is absent.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InlineDataJsonAdapter(moshi: Moshi) : JsonAdapter<InlineData>() {
    /**
     * selectName returns the index in this list, from 0 for id to 5 for charset; reordering the
     * names would assign values to the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "data", "filename", "type", "size", "charset")

    /**
     * Used for the five required fields; a JSON null for any of them fails with unexpectedNull,
     * which names both the Kotlin property and the JSON key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "size")

    override fun toString(): String = "GeneratedJsonAdapter(InlineData)"

    override fun fromJson(reader: JsonReader): InlineData {
        var id: String? = null
        var data: String? = null
        var fileName: String? = null
        var type: String? = null
        var size: String? = null
        var charSet: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> data = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                2 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName", "filename", reader)
                3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // size alone may be null or missing, so a null here just leaves it null.
                4 -> size = nullableStringAdapter.fromJson(reader)
                5 -> charSet = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("charSet", "charset", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields that never appeared are still null here; each required one throws
        // missingProperty, while size stays null.
        return InlineData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            data = data ?: throw Util.missingProperty("data", "data", reader),
            fileName = fileName ?: throw Util.missingProperty("fileName", "filename", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            size = size,
            charSet = charSet ?: throw Util.missingProperty("charSet", "charset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InlineData?) {
        if (value_ == null) {
            // A null value is refused; a caller that needs JSON null output must wrap this adapter
            // with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("data")
        stringAdapter.toJson(writer, value_.data)
        writer.name("filename")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value_.size)
        writer.name("charset")
        stringAdapter.toJson(writer, value_.charSet)
        writer.endObject()
    }
}
