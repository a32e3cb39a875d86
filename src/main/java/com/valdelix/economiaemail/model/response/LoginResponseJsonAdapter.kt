/*
 * Converts LoginResponse to and from a JSON object with the keys name, token and validUntil.
 * LoginResponse has a no-argument constructor and var properties, so fromJson builds the instance
 * after the object closes. It then assigns only the properties whose keys were present. Date
 * values go through whichever Date adapter the Moshi instance supplies.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "token", "validUntil")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "validUntil")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var name: String? = null
    var token: String? = null
    var validUntil: Date? = null
    // These flags record which keys appeared, so an explicit JSON null can be told apart from a
    // missing key. A missing key leaves the property's initializer value in place.
    var name_set = 0
    var token_set = 0
    var validUntil_set = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          name_set = 1
        }
        1 -> {
          token = nullableStringAdapter.fromJson(reader)
          token_set = 1
        }
        2 -> {
          validUntil = nullableDateAdapter.fromJson(reader)
          validUntil_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = LoginResponse()
    // Every initializer is null, so here the result matches a plain assignment. The flags still
    // keep a missing key from overwriting any non-null initializer.
    if (name_set != 0) {
      result.name = name
    }
    if (token_set != 0) {
      result.token = token
    }
    if (validUntil_set != 0) {
      result.validUntil = validUntil
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("validUntil")
    nullableDateAdapter.toJson(writer, value_.validUntil)
    writer.endObject()
  }
}
