/*
 * Converts Version to and from a JSON object with the single key "buildNumber". fromJson records
 * in mask0 whether buildNumber was read. If it was, fromJson calls the primary constructor
 * directly. If it was not, fromJson finds Kotlin's defaults constructor by reflection, which takes
 * the value, a bitmask and a marker, and caches it in constructorRef so later calls skip the
 * lookup. toJson always writes buildNumber, even when it is null.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VersionJsonAdapter(moshi: Moshi) : JsonAdapter<Version>() {
    public override fun fromJson(reader: JsonReader): Version? {
        var buildNumber: Int? = null
        // Bit 0 is cleared once buildNumber has been read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    buildNumber = nullableIntAdapter.fromJson(reader)
                    // Clearing bit 0 marks buildNumber as supplied even when its JSON value is
                    // null, so an explicit null is kept as given.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask0 equals 0xfffffffe only when bit 0 was cleared, which means the key appeared; it
        // stays -1 when the key did not appear.
        if (mask0 == 0xfffffffe.toInt()) {
            return Version(buildNumber)
        }
        // The cached reference is read and set without a lock, so two threads may both perform the
        // lookup; each gets an equivalent constructor.
        val localConstructor: Constructor<Version> = this.constructorRef ?: Version::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        // With mask0 = -1, bit 0 is set, so the passed buildNumber is ignored and the declared
        // default applies; the final null fills the marker parameter.
        return localConstructor.newInstance(
            buildNumber,
            mask0,
            null,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Version?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("buildNumber")
        nullableIntAdapter.toJson(writer, value_.buildNumber)
        writer.endObject()
    }

    public override fun toString(): String {
        // 29 is 21 for "GeneratedJsonAdapter(", 7 for "Version" and 1 for ")".
        val sb = StringBuilder(29)
        sb.append("GeneratedJsonAdapter(").append("Version").append(')')
        return sb.toString()
    }

    private val options: JsonReader.Options = JsonReader.Options.of("buildNumber")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "buildNumber",
    )

    /**
     * Volatile makes a constructor cached by one thread visible to fromJson calls on other
     * threads.
     */
    @Volatile
    private var constructorRef: Constructor<Version>? = null
}
