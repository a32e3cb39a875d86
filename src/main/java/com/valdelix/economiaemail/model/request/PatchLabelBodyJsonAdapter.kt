/*
 * Reads and writes PatchLabelBody as a JSON object with keys name, color, move-up and move-down;
 * the last two are hyphenated, while the Kotlin properties are moveUp and moveDown. Every field is
 * required and non-null. fromJson skips unknown keys but throws if any of the four is null or
 * never appears. toJson writes all four in a fixed order.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PatchLabelBodyJsonAdapter(moshi: Moshi) : JsonAdapter<PatchLabelBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "color", "move-up", "move-down")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * This adapter is bound to the primitive boolean type, so moveUp and moveDown are always
     * written as true or false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "moveUp")

    override fun toString(): String = "GeneratedJsonAdapter(PatchLabelBody)"

    override fun fromJson(reader: JsonReader): PatchLabelBody {
        var name: String? = null
        var color: String? = null
        var moveUp: Boolean? = null
        var moveDown: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color", reader)
                // Error messages name the Kotlin property first and the JSON key second, for
                // example moveUp and move-up.
                2 -> moveUp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moveUp", "move-up", reader)
                3 -> moveDown = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moveDown", "move-down", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"name":"Work","color":"2","move-up":true} fails here because move-down
        // never appeared, even though move-up was set.
        return PatchLabelBody(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            color = color ?: throw Util.missingProperty("color", "color", reader),
            moveUp = moveUp ?: throw Util.missingProperty("moveUp", "move-up", reader),
            moveDown = moveDown ?: throw Util.missingProperty("moveDown", "move-down", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PatchLabelBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("move-up")
        booleanAdapter.toJson(writer, value_.moveUp)
        writer.name("move-down")
        booleanAdapter.toJson(writer, value_.moveDown)
        writer.endObject()
    }
}
