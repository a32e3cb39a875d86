/*
 * Reads and writes Settings as a JSON object keyed "id", "addr", "brand", "folders" and "quota",
 * handing each value to a field adapter obtained from the Moshi instance, with the nested folders
 * and quota going to their own adapters. Reading collects the fields in local variables and builds
 * Settings only after the object ends, while writing emits all five keys in a fixed order.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SettingsJsonAdapter(moshi: Moshi) : JsonAdapter<Settings>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the branch
   * numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "addr", "brand", "folders",
      "quota")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "address")

  private val nullableFoldersAdapter: JsonAdapter<Settings.Folders?> =
      moshi.adapter(Settings.Folders::class.java, emptySet(), "folders")

  private val nullableQuotaAdapter: JsonAdapter<Settings.Quota?> =
      moshi.adapter(Settings.Quota::class.java, emptySet(), "quota")

  /**
   * The capacity 30 is the exact length of "GeneratedJsonAdapter(Settings)".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Settings").append(')')
    }

  override fun fromJson(reader: JsonReader): Settings? {
    var id: String? = null
    var address: String? = null
    var brand: String? = null
    var folders: Settings.Folders? = null
    var quota: Settings.Quota? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only id is required: an explicit null throws here and a missing key throws when Settings
        // is built, while a repeated key keeps its last value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> address = nullableStringAdapter.fromJson(reader)
        2 -> brand = nullableStringAdapter.fromJson(reader)
        3 -> folders = nullableFoldersAdapter.fromJson(reader)
        4 -> quota = nullableQuotaAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Settings(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        address = address,
        brand = brand,
        folders = folders,
        quota = quota
    )
  }

  /**
   * Nullable fields are passed on to the nullable adapters, but a null Settings itself is
   * rejected.
   */
  override fun toJson(writer: JsonWriter, value_: Settings?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("addr")
    nullableStringAdapter.toJson(writer, value_.address)
    writer.name("brand")
    nullableStringAdapter.toJson(writer, value_.brand)
    writer.name("folders")
    nullableFoldersAdapter.toJson(writer, value_.folders)
    writer.name("quota")
    nullableQuotaAdapter.toJson(writer, value_.quota)
    writer.endObject()
  }
}
