/*
 * Converts SettingsResponse to and from a JSON object with the keys status and settings,
 * delegating settings to the Settings adapter that Moshi provides. Neither property has a default,
 * so fromJson needs no mask or reflective constructor and calls the constructor directly once the
 * loop ends. toJson always writes both keys.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.Settings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SettingsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SettingsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "settings")
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "status")
  private val settingsAdapter: JsonAdapter<Settings?> =
      moshi.adapter(Settings::class.java, emptySet(), "settings")

  public override fun toString(): String = "GeneratedJsonAdapter(SettingsResponse)"

  public override fun fromJson(reader: JsonReader): SettingsResponse {
    var status: Int? = null
    var settings: Settings? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = intAdapter.fromJson(reader)
          // A JSON null status fails here, with a different error than an absent status gets after
          // the loop.
          if (status == null) throw Util.unexpectedNull("status", "status", reader)
        }
        // An absent settings key leaves settings null.
        1 -> settings = settingsAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (status == null) throw Util.missingProperty("status", "status", reader)
    return SettingsResponse(status = status, settings = settings)
  }

  public override fun toJson(writer: JsonWriter, value_: SettingsResponse?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("settings")
    settingsAdapter.toJson(writer, value_.settings)
    writer.endObject()
  }
}
