/*
 * Converts Attachment objects to and from JSON objects with the keys id, filename, type and size,
 * and shares one String adapter across all four. On reading, unknown keys are skipped. Every key
 * must appear with a non-null value, otherwise Util raises an error naming the Kotlin property and
 * the JSON key, for example mime with type. Writing emits the four keys in a fixed order and maps
 * mime back to type.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<Attachment>() {
  /**
   * The index that selectName returns follows this order, so it must stay aligned with when
   * branches 0 to 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "filename", "type", "size")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The capacity of 32 is the exact length of "GeneratedJsonAdapter(Attachment)": 21 + 10 + 1.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Attachment").append(')') }

  override fun fromJson(reader: JsonReader): Attachment {
    var id: String? = null
    var filename: String? = null
    var mime: String? = null
    var size: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1. A key that repeats overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
            "filename", reader)
        // The JSON key type is stored in the mime property.
        2 -> mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime", "type",
            reader)
        3 -> size = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The presence checks run only after endObject, so one absent key fails after the whole object
    // is read.
    return Attachment(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
        mime = mime ?: throw Util.missingProperty("mime", "type", reader),
        size = size ?: throw Util.missingProperty("size", "size", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Attachment?) {
    // A null value throws here. Callers must wrap the adapter with nullSafe() to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("filename")
    stringAdapter.toJson(writer, value.filename)
    // mime is written back under the JSON key type, so a read followed by a write keeps the key
    // names.
    writer.name("type")
    stringAdapter.toJson(writer, value.mime)
    writer.name("size")
    stringAdapter.toJson(writer, value.size)
    writer.endObject()
  }
}
