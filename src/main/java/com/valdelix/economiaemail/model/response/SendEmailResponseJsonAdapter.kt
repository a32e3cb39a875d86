/*
 * Converts SendEmailResponse to and from a JSON object with one key, status. fromJson skips
 * unknown keys and tracks in a one-bit mask whether status appeared. If it did, the value,
 * possibly null, goes straight to the constructor; otherwise the cached default-arguments
 * constructor applies the property default. toJson always writes the status key.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SendEmailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SendEmailResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<SendEmailResponse>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(SendEmailResponse)"

  public override fun fromJson(reader: JsonReader): SendEmailResponse {
    var status: String? = null
    // Bit 0 is cleared once "status" has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableStringAdapter.fromJson(reader)
          // Assigning rather than and-ing gives the same result here, because bit 0 is the only
          // tracked bit.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return SendEmailResponse(status)
    }
    // Reached only when status is absent; for example, {} keeps the mask at -1, so the default is
    // used.
    val localConstructor: Constructor<SendEmailResponse> = this.constructorRef
        ?: SendEmailResponse::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    return localConstructor.newInstance(status, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: SendEmailResponse?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
