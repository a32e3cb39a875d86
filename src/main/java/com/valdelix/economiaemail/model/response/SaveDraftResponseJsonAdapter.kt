/*
 * Converts SaveDraftResponse to and from JSON objects with the keys saved and draftId, mapping
 * draftId to the draftID property. fromJson clears bit 0 for saved and bit 1 for draftId as each
 * is read. With both present it calls the constructor directly. Otherwise it calls the reflective
 * default-arguments constructor, cached in constructorRef, so missing keys take their declared
 * defaults. toJson always writes both keys.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SaveDraftResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SaveDraftResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("saved", "draftId")
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "saved")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "draftID")

  @Volatile
  private var constructorRef: Constructor<SaveDraftResponse>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(SaveDraftResponse)"

  public override fun fromJson(reader: JsonReader): SaveDraftResponse {
    // This is a placeholder only: when saved is absent, bit 0 stays set and the constructor
    // substitutes its default of false.
    var saved: Boolean = false
    var draftId: String? = null
    // Each cleared bit marks a parameter that was present in the JSON.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for saved throws instead of defaulting, since the property is non-null.
          saved = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("saved", "saved", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          draftId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // 0xfffffffc means both bits are cleared; for example, {"draftId":"d"} leaves 0xfffffffe, so
    // the reflective path runs.
    if (mask0 == 0xfffffffc.toInt()) {
      return SaveDraftResponse(saved = saved, draftID = draftId)
    }
    val localConstructor: Constructor<SaveDraftResponse> = this.constructorRef
        ?: SaveDraftResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    return localConstructor.newInstance(saved, draftId, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: SaveDraftResponse?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("saved")
    booleanAdapter.toJson(writer, value_.saved)
    writer.name("draftId")
    nullableStringAdapter.toJson(writer, value_.draftID)
    writer.endObject()
  }
}
