/*
 * Converts PatchEmailsResponse to and from JSON objects with the keys status, emails, from, to and
 * type. fromJson matches each key by its index in options to a typed delegate. It clears one mask
 * bit for each optional key it reads. toJson always writes all five keys in a fixed order. If
 * every optional key appeared, fromJson calls the primary constructor; otherwise it calls the
 * reflective default-arguments constructor, cached in constructorRef, and the bits still set
 * select the declared defaults.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PatchEmailsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PatchEmailsResponse>() {
  /**
   * Index order here must match the when branches in fromJson: 0 is status and 4 is type.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("status", "emails", "from", "to", "type")
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "status")
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "emails")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "from")

  @Volatile
  private var constructorRef: Constructor<PatchEmailsResponse>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(PatchEmailsResponse)"

  public override fun fromJson(reader: JsonReader): PatchEmailsResponse {
    var status: Int? = null
    var emails: List<String>? = null
    var from: String? = null
    var to: String? = null
    var type: String? = null
    // Each cleared bit marks an optional parameter that was present in the JSON.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("status", "status", reader)
        1 -> {
          // An explicit JSON null still clears the bit, so null is passed instead of the
          // constructor default.
          emails = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          from = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          to = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // 0xffffffe1 keeps only bit 0 set, meaning all four optional keys were seen; for example,
    // {"status":1,"emails":[]} leaves 0xfffffffd and takes the reflective path with from, to and
    // type defaulted.
    if (mask0 == 0xffffffe1.toInt()) {
      return PatchEmailsResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        emails = emails,
        from = from,
        to = to,
        type = type
      )
    }
    // The parameters are the five property types, then the Int mask, then the marker class,
    // matching the arguments passed to newInstance.
    val localConstructor: Constructor<PatchEmailsResponse> = this.constructorRef
        ?: PatchEmailsResponse::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          List::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    return localConstructor.newInstance(
      status ?: throw Util.missingProperty("status", "status", reader),
      emails,
      from,
      to,
      type,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PatchEmailsResponse?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("emails")
    nullableListOfStringAdapter.toJson(writer, value_.emails)
    writer.name("from")
    nullableStringAdapter.toJson(writer, value_.from)
    writer.name("to")
    nullableStringAdapter.toJson(writer, value_.to)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
