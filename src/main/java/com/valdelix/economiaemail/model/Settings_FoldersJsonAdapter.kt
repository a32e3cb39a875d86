/*
 * Converts Settings.Folders to and from a JSON object whose single key "bulk" holds the bigMailbox
 * boolean, and skips any other keys when reading. The flag is mandatory: parsing fails if "bulk"
 * is absent or null, and writing requires a non-null Folders.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Settings_FoldersJsonAdapter(moshi: Moshi) : JsonAdapter<Settings.Folders>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bulk")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "bigMailbox")

  /**
   * The capacity 38 equals the length of "GeneratedJsonAdapter(Settings.Folders)".
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("Settings.Folders").append(')')
    }

  override fun fromJson(reader: JsonReader): Settings.Folders? {
    // Starts as null so that an absent "bulk" key can be told apart from false and reported by
    // missingProperty below.
    var bigMailbox: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bigMailbox = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("bigMailbox", "bulk", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Settings.Folders(
        bigMailbox = bigMailbox ?: throw Util.missingProperty("bigMailbox", "bulk", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Settings.Folders?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bulk")
    booleanAdapter.toJson(writer, value_.bigMailbox)
    writer.endObject()
  }
}
