/*
 * Converts EmailDetailResponse to and from a JSON object with the keys status and message. The
 * field adapters are taken from the Moshi instance once, at construction, and reused on every
 * call. fromJson gathers values into locals and builds the response after the object closes.
 * toJson writes both keys every time, writing null values too.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.EmailDetail
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmailDetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EmailDetailResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  private val nullableEmailDetailAdapter: JsonAdapter<EmailDetail?> =
      moshi.adapter(EmailDetail::class.java, emptySet(), "message")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("EmailDetailResponse").append(')') }

  override fun fromJson(reader: JsonReader): EmailDetailResponse {
    var status: String? = null
    var message: EmailDetail? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options, 0 for status and 1 for message, or -1 for any
      // other key. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          status = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          message = nullableEmailDetailAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone leaves the unknown value unread, so skipValue is needed before the next
          // name can be read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmailDetailResponse(
        status = status,
        message = message
    )
  }

  override fun toJson(writer: JsonWriter, value_: EmailDetailResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableEmailDetailAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
