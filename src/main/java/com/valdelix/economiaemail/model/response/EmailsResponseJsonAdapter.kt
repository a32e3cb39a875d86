/*
 * Converts EmailsResponse to and from a JSON object with the keys status and emails. The list
 * adapter is built from a parameterized List<Email> type, so each element goes through the Email
 * adapter. Unlike emails, status cannot be null: fromJson fails on an explicit null and on a
 * missing key.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.Email
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EmailsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EmailsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "emails")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "status")

  private val nullableListOfEmailAdapter: JsonAdapter<List<Email>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Email::class.java), emptySet(),
      "emails")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EmailsResponse").append(')') }

  override fun fromJson(reader: JsonReader): EmailsResponse {
    // This stays nullable so that a missing status can be told apart from one that was read; the
    // check happens when the result is built.
    var status: Int? = null
    var emails: List<Email>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null, as in {"status": null}, throws here before the missing-key check is
          // reached.
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        1 -> {
          emails = nullableListOfEmailAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmailsResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        emails = emails
    )
  }

  override fun toJson(writer: JsonWriter, value_: EmailsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("emails")
    nullableListOfEmailAdapter.toJson(writer, value_.emails)
    writer.endObject()
  }
}
