/*
 * Converts Alias objects to and from JSON objects with the keys alias, mail and active. On
 * reading, unknown keys are skipped. Each of the three keys must be present and non-null, or a
 * JsonDataException-style error from Util names both the property and the JSON key. Writing always
 * emits all three keys in a fixed order.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AliasJsonAdapter(moshi: Moshi) : JsonAdapter<Alias>() {
  /**
   * selectName returns an index into this list, so the order here must match the when branches 0,
   * 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("alias", "mail", "active")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "alias")

  /**
   * The capacity of 27 is the exact length of "GeneratedJsonAdapter(Alias)": 21 + 5 + 1.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Alias").append(')') }

  override fun fromJson(reader: JsonReader): Alias {
    var alias: String? = null
    var mail: String? = null
    var isActive: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1. A key that repeats overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> alias = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alias", "alias",
            reader)
        1 -> mail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mail", "mail",
            reader)
        // The error reports the Kotlin name isActive next to the JSON key active.
        2 -> isActive = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isActive",
            "active", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key check runs after endObject, so the whole object is consumed before failing.
    return Alias(
        alias = alias ?: throw Util.missingProperty("alias", "alias", reader),
        mail = mail ?: throw Util.missingProperty("mail", "mail", reader),
        isActive = isActive ?: throw Util.missingProperty("isActive", "active", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Alias?) {
    // A null value throws here. Callers must wrap the adapter with nullSafe() to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alias")
    stringAdapter.toJson(writer, value.alias)
    writer.name("mail")
    stringAdapter.toJson(writer, value.mail)
    writer.name("active")
    stringAdapter.toJson(writer, value.isActive)
    writer.endObject()
  }
}
